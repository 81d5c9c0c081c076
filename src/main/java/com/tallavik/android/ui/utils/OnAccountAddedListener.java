package com.tallavik.android.ui.utils;

import android.accounts.Account;

/** Told by LoginUtils once an account was added to the AccountManager. */
public interface OnAccountAddedListener {
    void onAccountAdded(boolean added, Account account);
}
