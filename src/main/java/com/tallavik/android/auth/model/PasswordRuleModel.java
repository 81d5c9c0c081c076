/*
 * Pairs a password regex with a string-resource reason and can drive one rule row in the UI.
 * setView binds the icon and text views, and setRuleBroken then updates them. Without setView,
 * setRuleBroken only stores the flag.
 */
package com.tallavik.android.auth.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.auth.R;

public class PasswordRuleModel
{
    public PasswordRuleModel(Context context, String regex, int reason)
    {
        this.mContext = context;
        this.mRegex = regex;
        // reason is a string resource id, later passed to setText.
        this.mReasonRes = reason;
    }

    public void setView(View v)
    {
        // Either view may be absent from the layout; a null result is tolerated by setRuleBroken.
        this.imageView = (ImageView)v.findViewById(R.id.password_single_rule_icon);
        this.password_single_rule_text = (AppCompatTextView) v.findViewById(R.id.password_single_rule_text);
    }

    public String getRegex()
    {
        return this.mRegex;
    }

    public int getReason()
    {
        return this.mReasonRes;
    }

    /**
     * Shows the red exclamation icon when broken and the green check when satisfied, and sets the
     * text from the reason resource; unbound views are skipped.
     */
    public void setRuleBroken(boolean b)
    {
        this.ruleBroken = b;
        if (null != this.imageView)
        {
            this.imageView.setImageResource(ruleBroken ? R.drawable.red_circle_exclamation : R.drawable.green_circle_check);
        }

        if (null != this.password_single_rule_text)
        {
            this.password_single_rule_text.setText(this.mReasonRes);
        }
    }

    private Context mContext;
    private String mRegex;
    private int mReasonRes;
    private boolean ruleBroken = false;

    private ImageView imageView;
    private AppCompatTextView password_single_rule_text;
}
