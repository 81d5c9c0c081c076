/*
 * Stores a signed-in user's login and profile data as user data on Android AccountManager accounts
 * of this app's account type, and reads tokens from result intents. addNewAccount looks for an
 * existing account whose stored UUID matches the new login and refreshes it; otherwise it creates
 * a uniquely named account and fills it. Both paths go through setAccountData, which writes
 * credentials, profile fields, timestamps and OAuth settings under fixed keys, then calls
 * setAccountIsActive. setAccountIsActive sets the active flag and keeps a space-separated list of
 * package names in the allowed-apps key. Callers learn the outcome through an
 * OnAccountAddedListener.
 */
package com.tallavik.android.auth.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import com.tallavik.android.auth.R;
import com.tallavik.android.auth.base.CommonConstants;
import com.tallavik.android.auth.model.ConflictWithAccountManagerStorageException;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationConfig;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.models.AuthData;

public class AuthUtils
{
    public static final String TAG = "AuthUtils";

    /**
     * Returns the "readToken" string extra, or null when the intent is null or carries no such
     * extra.
     */
    public static String extractReadToken(Intent data)
    {
        if (data == null) return null;
        return data.getStringExtra("readToken");
    }

    /**
     * Returns the "finalToken" string extra, or null when the intent is null or carries no such
     * extra.
     */
    public static String extractConsentToken(Intent data)
    {
        if (data == null) return null;
        return data.getStringExtra("finalToken");
    }

    /**
     * Stores the login data on the given account. Nothing is written when the account already
     * belongs to a different UUID (i.e. Razer ID).
     * @param account
     * @param accountManager
     * @param userDataV7
     * @param authData
     * @param rasCallback
     * @param myPackageName
     * @param addToAllowedApps replaces the account's allowed apps with myPackageName first
     */
    public static void setAccountData(Account account, AccountManager accountManager, UserDataV7 userDataV7, AuthData authData, OnAccountAddedListener rasCallback, String myPackageName, boolean addToAllowedApps)
    {
        // Logs only whether each argument is null, plus the package name, so no credential values
        // reach the log.
        Log.i(TAG, "LoginUtils::addAccountInternal\n\taccount is " + ((account == null) ? "null" : "not null") + "\n\taccountManager is " + ((accountManager == null) ? "null" : "not null") + "\n\tauthData is " + ((authData == null) ? "null" : "not null") + "\n\tuserDataV7 is " + ((userDataV7 == null) ? "null" : "not null") + "\n\tpackageName is " + myPackageName);
        // A missing account, auth data or manager ends the call silently, with no write and no
        // callback; a null userDataV7 only skips the profile fields.
        if (account == null) return;
        if (authData == null) return;
        if (accountManager == null) return;

        // Refuse to overwrite an account that belongs to another user.
        String previousUUID = accountManager.getUserData(account, "com.tallavik.account.uuid");
        if (previousUUID != null)
        {
            previousUUID = previousUUID.toLowerCase();
            String newUUID = authData.getUuid();
            if (newUUID != null) newUUID = newUUID.toLowerCase();
            // The comparison is case-insensitive: a stored "ABC-1" and a new "abc-1" both lower to
            // "abc-1" and match. The write is refused only when both UUIDs exist and differ, so a
            // null new UUID lets the write go ahead.
            if (previousUUID != null && newUUID != null)
            {
                boolean uuidMatch = previousUUID.equals(newUUID);
                if (!uuidMatch)
                {
                    // Returning here skips every write and the callback, so the caller gets no
                    // notice of the refusal.
                    return;
                }
            }
        }

        // This runs before setAccountIsActive at the end, which appends myPackageName only if it
        // is not already listed, so the list ends as just myPackageName.
        if (addToAllowedApps) accountManager.setUserData(account, "com.tallavik.account.allowed_apps", myPackageName);

        // Each optional credential is written only when non-null, so a refresh with partial auth
        // data keeps the values stored earlier.
        String credential = authData.getSSOCredentials();
        if (credential != null)
            accountManager.setUserData(account, "com.tallavik.cux.base.SSO_CREDENTIALS", credential);

        if (authData.getOAuthCredentials() != null)
            accountManager.setUserData(account, "com.tallavik.account.oauth.credentials", authData.getOAuthCredentials());

        if (authData.getOAuthLoginType() != null)
            accountManager.setUserData(account, "com.tallavik.account.oauth.type", authData.getOAuthLoginType());

        if (authData.getRegistrationKey() != null)
            accountManager.setUserData(account, "com.tallavik.account.registration_key", authData.getRegistrationKey());

        if (authData.getSessionToken() != null)
            accountManager.setUserData(account, "com.tallavik.account.session_token", authData.getSessionToken());


        String razerId = null;
        if (userDataV7 != null)
        {
            razerId = userDataV7.GetRazerId();
        }

        if(razerId != null)
        {
            accountManager.setUserData(account, "com.tallavik.account.sso.id", razerId);
        }

        if (userDataV7 != null
            && userDataV7.GetNickname() != null)
        {
            accountManager.setUserData(account, "com.tallavik.account.sso.nickname", userDataV7.GetNickname());
        }

        // The UUID is stored under both keys; addNewAccount reads the first and falls back to the
        // second when it looks for an existing account.
        accountManager.setUserData(account, "com.tallavik.account.uuid", authData.getUuid());
        accountManager.setUserData(account, "com.tallavik.cux.base.USER_ID", authData.getUuid());
        if (userDataV7 != null)
        {
            accountManager.setUserData(account, "com.tallavik.account.user_data_xml", userDataV7.GetRawUserData());
        }

        //user data image
        if (userDataV7 != null
             && !TextUtils.isEmpty(userDataV7.GetAvatarUrl()))
        {
            accountManager.setUserData(account, "com.tallavik.account.user_data_avatar_url", userDataV7.GetAvatarUrl());
        }

        // last_update records the time of this write, whereas LAST_LOGIN_TIME comes from the auth
        // data.
        accountManager.setUserData(account, "com.tallavik.account.user_data_xml.last_update", Long.toString(System.currentTimeMillis()));
        accountManager.setUserData(account, "com.tallavik.cux.base.LAST_LOGIN_TIME", Long.toString(authData.getLastLoginTimeMs()));
        accountManager.setUserData(account, "com.tallavik.account.oauth.client_id", SynapseAuthenticationConfig.APP_CLIENT_ID);

        // Commas in the configured scope become spaces, so "a,b" is stored as "a b".
        accountManager.setUserData(account, "com.tallavik.account.oauth.scope", SynapseAuthenticationConfig.APP_SCOPE.replace(",", " "));

        accountManager.setUserData(account, "com.tallavik.account.oauth.service_code", SynapseAuthenticationConfig.getFormattedServiceCode());

        // Runs on every write that gets past the UUID check. When myPackageName is null, as on
        // addNewAccount's refresh path, only the active flag is set and the allowed-apps list is
        // left alone.
        setAccountIsActive(accountManager, account, /*isActive = */true, myPackageName);

        //notify
        if (rasCallback != null) rasCallback.onAccountAdded(true, account);
    }

    /**
     * Writes "true" or "false" to the active key, then updates the allowed-apps list for
     * thisPackage; a null package changes only the flag.
     */
    public static void setAccountIsActive(AccountManager am, Account account, boolean isActive, String thisPackage)
    {
        am.setUserData(account, "com.tallavik.account.sso.active", Boolean.toString(isActive));

        if (thisPackage != null)
        {
            String allowedPackages = am.getUserData(account, "com.tallavik.account.allowed_apps");
            if (allowedPackages == null) allowedPackages = "";
            // The list is space-separated; an empty list splits to one empty entry, so it never
            // counts as containing a non-empty package name.
            boolean alreadyListed = Arrays.asList(allowedPackages.split(" ")).contains(thisPackage);

            // Activating appends the package unless it is already listed: "a.b" with "c.d" becomes
            // "a.b c.d", and an empty list becomes "c.d". Deactivating removes the package text by
            // string replacement: "a.b c.d" without "c.d" becomes "a.b".
            am.setUserData(account, "com.tallavik.account.allowed_apps", isActive ? (alreadyListed ? allowedPackages : (allowedPackages.isEmpty() ? thisPackage : allowedPackages + " " + thisPackage)) : (allowedPackages.replace(" " + thisPackage, "").replace(thisPackage, "")));
        }
    }

    /**
     * Returns true when an account was refreshed or created, and false only for null auth data.
     * Throws when the authentication model reports it cannot access accounts.
     */
    public static boolean addNewAccount(Context baseActivity, AccountManager accountManager, UserDataV7 userDataV7, AuthData authData, OnAccountAddedListener rasCallback) throws ConflictWithAccountManagerStorageException
    {
        if (ModelCache.getInstance(baseActivity).getAuthenticationModel().canAccessAccount() == false)
        {
            throw new ConflictWithAccountManagerStorageException();
        }

        if (authData == null) return false;

        Account[] accountList = accountManager.getAccountsByType(CommonConstants.getAccountType(baseActivity));

        int currentCount = accountList != null ? accountList.length : 0;

        for (Account testAccount : accountList)
        {
            // Matching here is exact and case-sensitive, unlike setAccountData's lowercased check.
            // USER_ID is read for accounts that lack the uuid key.
            String previousUUID = accountManager.getUserData(testAccount, "com.tallavik.account.uuid");
            if (previousUUID == null)
            {
                previousUUID = accountManager.getUserData(testAccount, "com.tallavik.cux.base.USER_ID");
            }
            if (previousUUID != null)
            {
                if (previousUUID.equals(authData.getUuid()))
                {
                    //already added, just refresh its data
                    setAccountData(testAccount, accountManager, userDataV7, authData, null, null, false);
                    // setAccountData got a null listener above, so this is the single
                    // notification; it fires even if setAccountData returned early.
                    if (rasCallback != null) rasCallback.onAccountAdded(true, testAccount);
                    return true;
                }
            }

        }

        // Each extra account gets a trailing space so its name stays unique
        StringBuffer displayName = new StringBuffer(baseActivity.getString(R.string.razer_account_type_name_label));
        // With 2 existing accounts, the name starts as the label followed by two spaces.
        for (int i=0; i<currentCount; i++)
            displayName.append(" ");
        boolean nameTaken = true;
        while (nameTaken)
        {
            nameTaken = false;
            // Each clash appends a space and rescans every account from the start. With "L" and "L
            // " existing, the count of 2 gives "L  ", which clashes, so "L   " is chosen.
            for (Account existing : accountList)
            {
                if (existing.name.equals(displayName.toString()))
                {
                    nameTaken = true;
                    displayName.append(" ");
                    break;
                }
            }
        }

        Account account = new Account(displayName.toString(), CommonConstants.getAccountType(baseActivity));

        // The OAuth credentials become the account password and no extra user-data bundle is
        // passed; setAccountData writes the fields next.
        accountManager.addAccountExplicitly(account, authData.getOAuthCredentials(), null);

        // Passing true makes this package the account's first allowed app. The listener is
        // notified from inside setAccountData, and true is returned even if that call refused the
        // write.
        setAccountData(account, accountManager, userDataV7, authData, rasCallback, baseActivity.getPackageName(), true);

        return true;
    }

}
