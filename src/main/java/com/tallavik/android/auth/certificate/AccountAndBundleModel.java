/*
 * Holds an Android Account together with a Bundle; both are stored by reference in the
 * constructor, never checked for null, and only read afterwards.
 */
package com.tallavik.android.auth.certificate;

import android.accounts.Account;
import android.os.Bundle;

public class AccountAndBundleModel {

    public AccountAndBundleModel(Account account, Bundle bundle)
    {
        mAccount=account;
        mBundle=bundle;
    }

    Account mAccount;
    Bundle mBundle;

    public Account getAccount() {
        return mAccount;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
