/*
 * Runnable that rebuilds the given fragment's account list by calling initListWithAccounts
 * whenever run is invoked.
 */
package com.tallavik.android.ui.fragment;

class InitListRunnable implements Runnable {
        final AccountListFragment accountListFragment;

        InitListRunnable(final AccountListFragment accountListFragment) {
            this.accountListFragment = accountListFragment;
        }

        public void run() {

            accountListFragment.initListWithAccounts();
        }

    }
