/*
 * Holds one account's identity and display data read from AccountManager user data. The
 * three-argument constructor uses only stored keys and takes the account name as the email. The
 * four-argument constructor instead fills avatar, uuid and email from parsed UserDataV7.
 */
package com.tallavik.android.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.tallavik.android.core.UserDataV7;

public class AccountModel {

    public String key;
    public String avatarUrl;
    public String refreshToken;
    public String clientId;
    public String razerId;
    public String email;
    public boolean selected;
    public String uuid;

    public String signedCert;

    public AccountModel(Context ctx, AccountManager accountManager, Account account) {
        // key and razerId are both read from the sso.id user data, so in both constructors they
        // hold the same value.
        key = accountManager.getUserData(account, "com.tallavik.account.sso.id");
        avatarUrl = accountManager.getUserData(account, "com.tallavik.account.user_data_avatar_url");
        refreshToken = accountManager.getUserData(account, "com.tallavik.account.sso.refresh_token");
        final String sessionToken = accountManager.getUserData(account, "com.tallavik.account.session_token");
        clientId = accountManager.getUserData(account, "com.tallavik.account.oauth.client_id");
        razerId = accountManager.getUserData(account, "com.tallavik.account.sso.id");
        uuid = accountManager.getUserData(account, "com.tallavik.account.uuid");
        email = account.name;
        signedCert = accountManager.getUserData(account, "com.tallavik.account.sso.cert.signedcert");
    }

    /**
     * userData must be non-null, since its first dereference would throw NullPointerException.
     * initListWithAccounts catches that and falls back to the three-argument constructor.
     */
    public AccountModel(Context ctx, AccountManager accountManager, Account account, UserDataV7 userData) {
        key = accountManager.getUserData(account, "com.tallavik.account.sso.id");
        avatarUrl = userData.GetAvatarUrl();
        refreshToken = accountManager.getUserData(account, "com.tallavik.account.sso.refresh_token");
        final String sessionToken = accountManager.getUserData(account, "com.tallavik.account.session_token");
        clientId = accountManager.getUserData(account, "com.tallavik.account.oauth.client_id");
        razerId = accountManager.getUserData(account, "com.tallavik.account.sso.id");
        uuid = userData.getUUID();
        // The email here is the primary login from the user data, not the account name. remove
        // still matches either value against the account name.
        email = userData.GetPrimaryEmail().Login;
        signedCert = accountManager.getUserData(account, "com.tallavik.account.sso.cert.signedcert");
    }
}
