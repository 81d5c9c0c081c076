/*
 * A one-shot latch that carries an Account. success stores the account before counting down, so a
 * thread released from await reads it through the volatile field.
 */
package com.tallavik.android.ui.model;

import android.accounts.Account;

import java.util.concurrent.CountDownLatch;

public class CustomAccountLatch extends CountDownLatch
{
    private volatile Account mAccount;

    public CustomAccountLatch()
    {
        super(1);
    }

    public void success(Account account)
    {
        mAccount = account;
        countDown();
    }

    public Account getAccount()
    {
        return mAccount;
    }
}
