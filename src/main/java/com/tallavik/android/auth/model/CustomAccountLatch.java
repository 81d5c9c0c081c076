/*
 * One-shot latch: a thread waits on await until success stores an account and counts down once.
 * The volatile field lets the waiting thread see the stored account.
 */
package com.tallavik.android.auth.model;

import android.accounts.Account;

import java.util.concurrent.CountDownLatch;

public class CustomAccountLatch extends CountDownLatch {
    public CustomAccountLatch() {
        super(1);
    }
    public void success(Account account) {
        mAccount = account;
        countDown();
    }
    public Account getAccount() {
        return mAccount;
    }
    private volatile Account mAccount;
}
