package com.tallavik.android.auth.utils;

import android.accounts.Account;

/**
 * Told when an account has been written to AccountManager (or could not be).
 */
public interface OnAccountAddedListener
{
    void onAccountAdded(boolean success, Account account);
}
