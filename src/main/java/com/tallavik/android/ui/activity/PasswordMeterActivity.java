/*
 * Measures a typed password with the Zxcvbn library and drives a strength label and a coloured bar
 * that subclasses supply, plus a dialog listing which character-class rules the password fails.
 * Subclasses call passwordCheck on each change of the input; it stores the text in lastPassword,
 * which showPasswordText later reads when the label is tapped. onCreate must run before
 * passwordCheck because it creates the checker and loads the colours. When passwordMeterRequired
 * is true, the label, bar and rules must all be set by the time onStart runs.
 */
package com.tallavik.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.tallavik.android.auth.model.PasswordRuleModel;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.widgets.rzrdialog.RzrDialogFragment;

public abstract class PasswordMeterActivity extends BgCustomizableActivity {
    // Vars
    protected PasswordRuleModel[] mPasswordRules = new PasswordRuleModel[]
            {
            new PasswordRuleModel(this, ".*[a-z].*", R.string.cux_create_account_strength_rule_lower),
            new PasswordRuleModel(this, ".*[A-Z].*", R.string.cux_create_account_strength_rule_upper),
            new PasswordRuleModel(this, ".*[0-9].*", R.string.cux_create_account_strength_rule_number),
            new PasswordRuleModel(this, ".*[^A-Za-z0-9].*", R.string.cux_create_account_strength_rule_special),
    };

    /**
     * When true, onStart throws if the label, bar or rules are still null.
     */
    protected boolean passwordMeterRequired = true;

    protected AppCompatTextView mStrengthMeterTv;
    protected View passwordMeter;

    /**
     * Starts empty, so a rules dialog opened before any check marks every rule as broken.
     */
    private String lastPassword = "";

    // Zxcvbn strength checker
    protected Zxcvbn passwordChecker;

    // Strength meter colors
    protected int mStrengthMeterColorOrange;
    protected int mStrengthMeterColorGreen;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The checker and both colours are used by passwordCheck, so they must exist before the
        // first call to it.
        passwordChecker = new Zxcvbn();
        mStrengthMeterColorOrange = getResources().getColor(R.color.create_account_strength_orange);
        mStrengthMeterColorGreen = getResources().getColor(R.color.accent);
    }

    /**
     * Subclasses must assign the meter views before this point, for example in their own onCreate
     * after calling super.
     */
    @Override
    protected void onStart() {

        super.onStart();

        // Checks variables
        if (mStrengthMeterTv == null && passwordMeterRequired)
            throw new RuntimeException("did you forget to set mStrengthMeterTv");
        if (passwordMeter == null && passwordMeterRequired)
            throw new RuntimeException("did you forget to set passwordMeter");
        if (getPasswordRules() == null && passwordMeterRequired)
            throw new RuntimeException("did you forget to set testRules");

        // Assign listener
        if (mStrengthMeterTv != null) {

            // if visible, show the rules popup
            mStrengthMeterTv.setOnClickListener(new View.OnClickListener() { @Override public void onClick(final View view) {

                // Hidden then do nothing
                if (view.getVisibility() != View.VISIBLE)
                    return;

                // The rules are fetched through the overridable getter here, not read from the
                // field.
                showPasswordText(getPasswordRules());
            }});
        }
    }

    /**
     * To be overwritten if subclasses have different set of password rules
     * @return The rules the password need to satisfy
     */
    public PasswordRuleModel[] getPasswordRules() {
        // Returns the field, which holds four default rules unless a subclass replaces it.
        return mPasswordRules;
    }

    /**
     * A null array returns without showing anything. Each call inflates fresh row views and
     * rebinds each rule to its new row, so the rule models refer to the most recent dialog.
     */
    protected void showPasswordText(PasswordRuleModel[] testedRules) {

        if (testedRules == null)
            return;

        final LinearLayout ll = new LinearLayout(PasswordMeterActivity.this);
        ll.setOrientation(LinearLayout.VERTICAL);

        for (PasswordRuleModel rule : testedRules) {
            final View singleRule = getLayoutInflater().inflate(R.layout.cux_password_single_rule, ll, false);
            rule.setView(singleRule);

            // Rules are checked against the last text passed to passwordCheck, not against the
            // live input field.
            rule.setRuleBroken(!lastPassword.matches(rule.getRegex()));
            ll.addView(singleRule);
        }

        final RzrDialogFragment dialog = new RzrDialogFragment();
        dialog.setCustomContent(ll);
        dialog.setTitle(getString(R.string.cux_password_dialog_recoommended));
        dialog.show(getFragmentManager(), "passwordRulesDialog");
    }

    /**
     * Each view is null-checked, so this works even when the meter is not required.
     */
    protected void resetPasswordMeter() {

        if (mStrengthMeterTv != null)
            mStrengthMeterTv.setVisibility(View.INVISIBLE);
        if (passwordMeter != null)
            passwordMeter.setVisibility(View.INVISIBLE);
    }

    /**
     * Zxcvbn returns a score from 0 to 4: 0 to 2 show "weak" in orange, 3 shows "fair" in orange,
     * and 4 shows "strong" in green.
     */
    protected void passwordCheck(String input) {

        lastPassword = input;
        Strength strength = passwordChecker.measure(input);
        int score = strength.getScore();
        int length = input.length();

        String strengthText = "";
        int strengthColor = -1;

        // Weak password will still show results
        if (length > 0) {

            switch(score) {
                case 0 :
                case 1 :
                case 2 :
                    strengthColor = mStrengthMeterColorOrange;
                    strengthText = getString(R.string.cux_create_account_strength_weak);
                    break;
                case 3 :
                    strengthColor = mStrengthMeterColorOrange;
                    strengthText = getString(R.string.cux_create_account_strength_fair);
                    break;
                case 4 :
                    strengthColor = mStrengthMeterColorGreen;
                    strengthText = getString(R.string.cux_create_account_strength_strong);
                    break;
            }

            // The bar grows horizontally from width 0 to full over 250 ms, but only when it was
            // hidden, meaning on the first non-empty input after empty input or a reset.
            if (passwordMeter.getVisibility() == View.INVISIBLE) {

                ScaleAnimation animation = new ScaleAnimation(0f, 1f, 1f, 1f);
                animation.setDuration(250);
                passwordMeter.startAnimation(animation);
            }

            passwordMeter.setVisibility(View.VISIBLE);
            mStrengthMeterTv.setVisibility(View.VISIBLE);

        } else {

            // Empty input hides the meter
            passwordMeter.setVisibility(View.INVISIBLE);
            mStrengthMeterTv.setVisibility(View.INVISIBLE);
        }

        // With empty input the colour stays -1 and the text is cleared, so the hidden views are
        // left blank.
        mStrengthMeterTv.setTextColor(strengthColor);
        passwordMeter.setBackgroundColor(strengthColor);
        mStrengthMeterTv.setText(strengthText);
    }
}
