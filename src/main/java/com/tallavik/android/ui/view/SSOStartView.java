package com.tallavik.android.ui.view;

import android.accounts.Account;

/** Continuing as a stored account. */
public interface SSOStartView {
    void onError(String error);

    void noNetwork();

    void unAuthorized(Account account);

    void success();
}
