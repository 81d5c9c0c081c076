/*
 * Connects AccountManager to an AbstractAccountAuthenticator whose only working action is
 * addAccount. addAccount answers with an Intent that carries the caller's
 * AccountAuthenticatorResponse. One Authenticator is built in onCreate and serves every bind.
 * getAuthToken answers with an unsupported-operation error. hasFeatures is true only for a null or
 * empty list. The other operations return null.
 */
package com.tallavik.android.auth.services;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tallavik.android.auth.activity.AddRazerAccountActivity;

/**
 * The AccountManager authenticator of the SDK's "auth" accounts (CertAccountAuthenticatorService
 * serves the certificate accounts). Adding an account from the system settings opens the
 * sign-in through AddRazerAccountActivity; the SDK keeps its tokens in the accounts' user data
 * itself, so the authenticator hands out none.
 */
public class AccountAuthenticatorService extends Service {
    /**
     * Created in onCreate, which the system runs before any onBind.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // AccountManager reaches the authenticator's methods through this binder.
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            Intent intent = new Intent(context, AddRazerAccountActivity.class);
            // The response goes along with the intent, so the activity can report the new account
            // or a cancellation back to AccountManager.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle result = new Bundle();
            // Returning KEY_INTENT instead of an account name tells AccountManager to start this
            // activity to finish adding the account.
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Bundle result = new Bundle();
            // An error bundle in place of a token, so callers of AccountManager.getAuthToken get
            // an error, never a token.
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "tokens come from the app's account SDK");
            return result;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // No features are claimed: an empty or null request gives true, and a request for any
            // feature, such as {"x"}, gives false.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
            return result;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }
    }
}
