/*
 * An account row that reports taps to an AccountItemEditableListener; the adapter gives it the
 * editable view type and on click calls onEditRequested with the row's position. Constructors
 * mirror AccountItem's, with String subtext wrapped by SpannableString.valueOf. The listener can
 * be swapped at any time, since the adapter reads it at click time.
 */
package com.tallavik.android.ui.activity.account.databinding;

import android.content.Context;
import android.text.SpannableString;

import com.tallavik.android.ui.activity.account.AccountItemEditableListener;

public class AccountItemEditable extends AccountItem {
    /**
     * May be null, in which case the adapter ignores taps on the row.
     */
    private AccountItemEditableListener mListener;

    public AccountItemEditable(Context context, String mainText, String subText, AccountItemEditableListener listener) {
        // Wrapping the plain string lets the base class keep a single subtext type.
        this(context, mainText, SpannableString.valueOf(subText), listener);
    }

    public AccountItemEditable(Context context, String mainText, String subText, int itemId, AccountItemEditableListener listener) {
        this(context, mainText, SpannableString.valueOf(subText), itemId, listener);
    }

    public AccountItemEditable(Context context, String mainText, SpannableString subText, AccountItemEditableListener listener) {
        super(context, mainText, subText);
        mListener = listener;
    }

    public AccountItemEditable(Context context, String mainText, SpannableString subText, int itemId, AccountItemEditableListener listener) {
        super(context, mainText, subText, itemId);
        mListener = listener;
    }

    /**
     * Resource ID 0 for either text gives an empty string, as in AccountItem.
     */
    public AccountItemEditable(Context context, int mainText, int subText, AccountItemEditableListener listener) {
        super(context, mainText, subText);
        mListener = listener;
    }

    public AccountItemEditable(Context context, int mainText, int subText, int itemId, AccountItemEditableListener listener) {
        super(context, mainText, subText, itemId);
        mListener = listener;
    }

    public AccountItemEditableListener getListener() {
        return mListener;
    }

    /**
     * Takes effect on the next tap without rebinding the row.
     */
    public void setListener(AccountItemEditableListener listener) {
        mListener = listener;
    }
}
