/*
 * A row with an explicit ID whose click listener the adapter installs on the row root each time it
 * binds.
 */
package com.tallavik.android.ui.activity.account.databinding;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

public class AccountItemSubtitle extends AccountItem {
    /**
     * Read on every bind, so a new listener takes effect once the row is rebound.
     */
    public View.OnClickListener mOnClickListener;

    public AccountItemSubtitle(Context context, String mainText, SpannableString string, int itemId, View.OnClickListener listener) {
        super(context, mainText, string, itemId);
        mOnClickListener = listener;
    }

    public AccountItemSubtitle(Context context, int mainText, int subText, int itemId, View.OnClickListener listener) {
        super(context, mainText, subText, itemId);
        mOnClickListener = listener;
    }
}
