/*
 * Keeps one device account per signed-in user in the platform AccountManager and offers small
 * helpers for the login screens. addNewAccount looks for an account whose stored uuid matches the
 * incoming login; it either refreshes that account or creates a new one. Either way it hands off
 * to setAccountData, which writes credentials, profile fields and OAuth settings and then calls
 * setAccountIsActive to flag the account and record the calling package in a space-separated
 * allowed-apps list. The last account name is saved in the authentication model's shared
 * preferences. The UI helpers toggle password visibility and build styled, clickable legal-link
 * labels that open a web view or the licenses screen.
 */
package com.tallavik.android.ui.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.auth.base.CommonConstants;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationConfig;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.models.AuthData;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.ActivitySoftwareLicenses;
import com.tallavik.android.ui.activity.WebViewActivity;
import com.tallavik.android.ui.components.CuxV2AccentedButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class LoginUtils
{
    private static Account mLastLoggedInAccount;
    private static final String TAG = "LoginUtils";

    /**
     * Replaces only the stored raw user data, and only when the account's uuid key equals
     * userData's UUID exactly, with case counting. Returns false on a null account or user data,
     * on missing raw data or UUID, on a mismatch, or when the account has no stored uuid. For
     * example, a stored "abc" and an incoming "abc" write the data and return true, while "ABC"
     * returns false.
     */
    public static boolean updateAccount(AccountManager accountManager, Account account, UserDataV7 userData) {
        boolean result = false;
        if(userData == null || account == null || userData.GetRawUserData() == null || userData.getUUID() == null) {
            return false;
        }
        String foundUuid = accountManager.getUserData(account, "com.tallavik.account.uuid");
        if (!userData.getUUID().equals(foundUuid))
        {
            result = false;
        }
        else {
            accountManager.setUserData(account, "com.tallavik.account.user_data_xml",userData.GetRawUserData());
            result = true;
        }
        return result;
    }

    /**
     * Returns false if the authentication model denies account access (after trying to show its
     * error toast) or if authData is null, and true otherwise. On a match it refreshes the
     * existing account and calls the listener here. A new account instead gets the listener passed
     * to setAccountData, which calls it only if the full write happens.
     */
    public static boolean addNewAccount(Context context, AccountManager accountManager, UserDataV7 userData, AuthData authData, OnAccountAddedListener listener)
    {
        SynapseAuthenticationModel authModel = ModelCache.getInstance(context).getAuthenticationModel();

        if (!authModel.canAccessAccount()) {
            try {
                // A failure while showing the toast is only logged, so the method still returns
                // false.
                authModel.showAuthenticatorErrorToast();

            } catch(Exception err) {
                Log.e("exceptionCaught" , "exception:"+err.getMessage());
            }
            return false;
        }

        if (authData == null)
            return false;

        String userId = authData.getUuid();

        Account[] accounts = accountManager.getAccountsByType(CommonConstants.getAccountType(context));

        // The count of existing accounts decides how many spaces pad the new account's name below.
        int index = accounts != null ? accounts.length: 0;

        for (Account account : accounts)
        {
            String accountUserId = accountManager.getUserData(account, "com.tallavik.account.uuid");

            // An account without the uuid key is matched by the second user-id key instead, which
            // setAccountData also writes.
            if (accountUserId == null)
            {
                accountUserId = accountManager.getUserData(account, "com.tallavik.cux.base.USER_ID");
            }

            if (accountUserId != null && accountUserId.equals(userId))
            {
                // Passes no listener and no package, with allowPackage false, so the existing
                // allowed-apps list is kept and the listener fires once, on the lines that follow.
                setAccountData(account, accountManager, userData, authData, null, null, false);
                setLastAccountName(authModel, account.name);
                if (listener != null)
                    listener.onAccountAdded(true,account);
                return true;
            }
        }

        // We didn't find an existing account with this user id, so we'll just create a new account.
        StringBuffer accountName = new StringBuffer(context.getString(R.string.razer_account_type_name_label));

        // Appends one space per existing account, so with two existing accounts the name is the
        // label followed by two spaces; this differs from names built when fewer accounts existed.
        for (int a = 0; a<index; a++)
        {
            accountName.append(" ");
        }

        Account account = new Account(accountName.toString(), CommonConstants.getAccountType(context));

        // The OAuth credentials are stored as the account password.
        accountManager.addAccountExplicitly(account, authData.getOAuthCredentials(), null);
        // The uuid must be written before setAccountData, because that method skips all writes for
        // an account with no stored uuid.
        accountManager.setUserData(account, "com.tallavik.account.uuid", authData.getUuid());

        setLastAccountName(authModel, account.name);

        // allowPackage true resets the allowed-apps list to just this app's package.
        setAccountData(account, accountManager, userData, authData, listener, context.getPackageName(), true);
        return true;
    }

    /**
     * Stores the active flag as the text "true" or "false". A null packageName leaves the
     * allowed-apps list untouched.
     */
    public static void setAccountIsActive(AccountManager accountManager, Account account, boolean active, String packageName) {
        accountManager.setUserData(account, "com.tallavik.account.sso.active", Boolean.toString(active));

        if (packageName != null)
        {
            String allowedApps = accountManager.getUserData(account, "com.tallavik.account.allowed_apps");

            if (allowedApps == null)
                allowedApps = "";

            // Activating appends the package, space-separated. Deactivating strips " " plus the package
            // first, then any bare occurrence, so "com.a com.b" minus "com.b" becomes "com.a".
            boolean alreadyListed = Arrays.asList(allowedApps.split(" ")).contains(packageName);
            // When activating, the package is added only if not already listed, with no leading
            // space on an empty list: "" becomes "com.a", and "com.a" becomes "com.a com.b".
            accountManager.setUserData(account, "com.tallavik.account.allowed_apps", active ? (alreadyListed ? allowedApps : (allowedApps.isEmpty() ? packageName : allowedApps + " " + packageName)): allowedApps.replace(" " + packageName, "").replace(packageName, ""));
        }
    }

    /**
     * Appends without checking for duplicates, so adding "com.a" twice to an empty list gives
     * "com.a com.a".
     */
    public static void setAccountAllowedApp(AccountManager accountManager, Account account, String packageName) {
        String allowedApps = accountManager.getUserData(account, "com.tallavik.account.allowed_apps");

        if (allowedApps == null)
            allowedApps = "";

        accountManager.setUserData(account, "com.tallavik.account.allowed_apps", allowedApps.isEmpty() ? packageName : allowedApps + " " + packageName);
    }

    /**
     * Writes everything only when account, accountManager and authData are non-null and the
     * account already holds a uuid matching authData's uuid, ignoring case. Otherwise it returns
     * quietly and the listener is not called. The writes run in order: credentials, profile
     * fields, both user-id keys, timestamps, OAuth settings, the active flag, then the listener.
     */
    public static void setAccountData(final Account account, final AccountManager accountManager,
                                      final UserDataV7 userDataV7, final AuthData authData,
                                       OnAccountAddedListener listener, final String packageName,
                                       final boolean allowPackage)
    {
        // Logs only whether each object is null, not its content.
        Log.i(TAG, "LoginUtils::addAccountInternal"
                + "\n\taccount is " + ((account == null) ? "null" : "not null")
                + "\n\taccountManager is " + ((accountManager == null) ? "null" : "not null")
                + "\n\tauthData is " + ((authData == null) ? "null" : "not null")
                + "\n\tuserDataV7 is " + ((userDataV7 == null) ? "null" : "not null")
                + "\n\tpackageName is " +packageName);
        if (account == null)
            return;

        if (authData == null || accountManager == null)
            return;

        String userId = accountManager.getUserData(account, "com.tallavik.account.uuid");

        // An account with no stored uuid gets no writes at all.
        if (userId != null)
        {
            if (userId != null)
                userId = userId.toLowerCase();

            String authDataUuid = authData.getUuid();

            // Both ids are lowercased, so a stored "ABC-1" matches an incoming "abc-1". If
            // authData's uuid is null, the check below does not stop the write.
            if (authDataUuid != null)
                authDataUuid = authDataUuid.toLowerCase();

            // check if user ids are matched
            if (userId != null && authDataUuid != null && !userId.equals(authDataUuid)) {
                return;
            }

            // This replaces the whole list with packageName; setAccountIsActive later finds it
            // already listed and leaves it as is.
            if (allowPackage)
                accountManager.setUserData(account, "com.tallavik.account.allowed_apps", packageName);

            // Save all authentication data to local account...
            String sso = authData.getSSOCredentials();

            // Each credential and profile value is written only when non-null, so a missing value
            // keeps whatever the account stored before.
            if (sso != null)
                accountManager.setUserData(account, "com.tallavik.cux.base.SSO_CREDENTIALS", sso);

            String oAuthCred = authData.getOAuthCredentials();
            if (authData.getOAuthCredentials() != null)
                accountManager.setUserData(account, "com.tallavik.account.oauth.credentials", oAuthCred);

            if (authData.getOAuthLoginType() != null)
                accountManager.setUserData(account, "com.tallavik.account.oauth.type", authData.getOAuthLoginType());

            if (authData.getRegistrationKey() != null)
                accountManager.setUserData(account, "com.tallavik.account.registration_key", authData.getRegistrationKey());

            if (authData.getSessionToken() != null)
                accountManager.setUserData(account, "com.tallavik.account.session_token", authData.getSessionToken());

            String ssoId = userDataV7 != null ? userDataV7.GetRazerId(): null;

            if (ssoId != null)
                accountManager.setUserData(account, "com.tallavik.account.sso.id", ssoId);

            if (userDataV7 != null && userDataV7.GetNickname() != null)
                accountManager.setUserData(account, "com.tallavik.account.sso.nickname", userDataV7.GetNickname());

            // The uuid goes under both keys, so addNewAccount's lookup finds this account through
            // either one.
            accountManager.setUserData(account, "com.tallavik.account.uuid", authData.getUuid());
            accountManager.setUserData(account, "com.tallavik.cux.base.USER_ID", authData.getUuid());

            // Save raw xml data
            if (userDataV7 != null)
                accountManager.setUserData(account, "com.tallavik.account.user_data_xml", userDataV7.GetRawUserData());

            if (userDataV7 != null)
            {
                // The avatar URL is written only when non-empty, which keeps an earlier URL
                // instead of blanking it.
                if (!TextUtils.isEmpty(userDataV7.GetAvatarUrl()))
                {
                    accountManager.setUserData(account, "com.tallavik.account.user_data_avatar_url", userDataV7.GetAvatarUrl());
                }
            }

            // last_update is the time of this write, while LAST_LOGIN_TIME below comes from
            // authData; both are stored as decimal millisecond strings.
            accountManager.setUserData(account, "com.tallavik.account.user_data_xml.last_update", Long.toString(System.currentTimeMillis()));

            accountManager.setUserData(account, "com.tallavik.cux.base.LAST_LOGIN_TIME", Long.toString(authData.getLastLoginTimeMs()));

            accountManager.setUserData(account, "com.tallavik.account.oauth.client_id", SynapseAuthenticationConfig.APP_CLIENT_ID);
            // The configured scope has its commas replaced by spaces, so "a,b" is stored as "a b".
            accountManager.setUserData(account, "com.tallavik.account.oauth.scope", SynapseAuthenticationConfig.APP_SCOPE.replace(",", " "));
            accountManager.setUserData(account, "com.tallavik.account.oauth.service_code", SynapseAuthenticationConfig.getFormattedServiceCode());
            // Marks the account active. With a null packageName, as on the refresh path, only the
            // flag is written.
            setAccountIsActive(accountManager, account, true, packageName);

            if (listener != null)
                listener.onAccountAdded(true,account);
        }
    }

    /**
     * Writes the user's avatar as a PNG into a folder under the app's internal files directory.
     * The file name is the id of the authentication model's current user plus ".png". It returns
     * early when there is no avatar or the folder is unavailable, and IO errors are logged rather
     * than thrown.
     */
    public static void saveProfilePictureToStorage(Context mContext, SynapseAuthenticationModel mAuthModel, UserDataV7 userData)
    {
        Bitmap avatar = userData.GetAvatar();

        if (avatar == null)
            return;

        Environment.getExternalStorageDirectory().toString();

        File dir = new File(mContext.getFilesDir(), "/rzr_prof_dir");

        // mkdir creates only the last folder level, so the second isDirectory check catches a
        // failed creation.
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        if (!dir.isDirectory())
        {
            Log.w(TAG, "Could not locate or createAuthenticatorUi Razer profile directory.");
            return;
        }

        FileOutputStream out = null;
        try
        {
            // For a user id "1234" the file is "1234.png", overwritten on each save.
            String fullPath = mAuthModel.getRazerUser().GetId();

            fullPath += ".png";

            File imgFile = new File(dir, fullPath);

            out = new FileOutputStream(imgFile);

            // PNG is lossless, so the quality argument of 100 has no effect. A false result only
            // logs a warning.
            if (!avatar.compress(Bitmap.CompressFormat.PNG, 100, out))
            {
                Log.w(TAG, "Could not save prof picture to external storage.");
            }
            out.close();

        } catch (IOException err) {
            Log.e("exceptionCaught" , "exception:"+err.getMessage());}
    }

    private static void setLastAccountName(SynapseAuthenticationModel authModel, String lastName)
    {
        SharedPreferences prefs = authModel.getAccountSharedPrefs();
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("com.tallavik.mobilekit.account.last_name", lastName);
        // commit writes synchronously, so the name is stored before addNewAccount goes on.
        edit.commit();
    }

    /**
     * Checked shows the password as visible text and unchecked masks it. Changing the input type
     * moves the cursor, hence the reset below.
     */
    public static void setupShowHidePassword(final EditText editText, ToggleButton showHidePwd){
        showHidePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The length is taken before the type change, so for 8 characters the cursor goes
                // back to position 8.
                int inxStr = editText.getText().toString().length();

                if (isChecked) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // set selection, otherwise toggling password visibility will always get selection starting from the first character.
                editText.setSelection(inxStr);
            }
        });
    }

    /**
     * Sets the label as a SpannableString carrying no spans, so it displays as plain text.
     */
    public static void setupSwitchScreen(CuxV2AccentedButton containerWithButton, String labelTxt){
        String label = labelTxt;
        SpannableString btnTxt = new SpannableString(label);

        containerWithButton.setText(btnTxt);
    }

    public static void setupContinueAsGuest(TextView continueAsGuest) {
        String string = continueAsGuest.getContext().getString(R.string.cux_label_continue_as_guest);
        SpannableString span = new SpannableString(string);
        continueAsGuest.setText(span);
    }

    /**
     * Underlines whatever text the view holds at the time of the call, so the text must be set
     * first.
     */
    public static void setupResendEmail(TextView textView){
        String string = textView.getText().toString();
        SpannableString span = new SpannableString(string);
        span.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        textView.setText(span);
    }

    /**
     * Treats the label's text as a format template. It fills in the terms and privacy titles, then
     * makes each title a bold, colored link. Without "%1$s" the unformatted text is returned and
     * the label is left alone.
     */
    public static SpannableString setUpTermsAndCondition(final Context localContext, final AppCompatTextView label, String color) {
        // Resources and link targets use the application context, so the spans do not hold the
        // caller's context.
        final Context context = localContext.getApplicationContext();

        final String termsOfService = context.getString(R.string.cux_terms_of_service);
        final String privacyPolicy = context.getString(R.string.cux_privacy_policy);
        final String urlPrivacyPolicy = label.getContext().getString(R.string.cux_url_privacy_policy);
        final String urlTermsAndCondition = context.getString(R.string.cux_terms_of_service_2);
        String fullTerms = label.getText().toString();
        if (fullTerms.contains("%1$s")){
            // The format also fills "%2$s" with the privacy title if the template has one.
            fullTerms = String.format(fullTerms,termsOfService, privacyPolicy);
        }else {
            return new SpannableString(fullTerms);
        }

        SpannableString content = new SpannableString(fullTerms);

        // indexOf finds only the first occurrence. In "Read Terms and Privacy", "Terms" spans 5 to
        // 10 and "Privacy" spans 15 to 22.
        int indexTermOfService_start = fullTerms.indexOf(termsOfService);

        int indexTermOfService_end = indexTermOfService_start + termsOfService.length();

        int indexPrivacyPolicy_start = fullTerms.indexOf(privacyPolicy);

        int indexPrivacyPolicy_end = indexPrivacyPolicy_start + privacyPolicy.length();

        // A title missing from the formatted text leaves its start at -1. Then the text is
        // returned without links and the label is not updated.
        if (indexTermOfService_start == -1
                || indexTermOfService_end == -1
                || indexPrivacyPolicy_start == -1
                || indexPrivacyPolicy_end == -1)
            return content;

        // Opens the privacy URL in WebViewActivity. A failure to start is logged and shown as a
        // short toast.
        final ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                try {
                    WebViewActivity.startActivity(context, context.getString(R.string.cux_privacy_policy), urlPrivacyPolicy, true);
                } catch(final Exception err) {
                    Log.e("exceptionCaught" , "exception:"+err.getMessage());
                    Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                // Clears the default ClickableSpan underline; the link color comes from the
                // ForegroundColorSpan added below.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                try {
                    // The terms link opens the URL held in the cux_terms_of_service_2 string
                    // resource.
                    WebViewActivity.startActivity(context, context.getString(R.string.cux_terms_of_service), urlTermsAndCondition, true);
                } catch(final Exception err) {
                    Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        };
        // Exclusive bounds keep text inserted at a title's edges out of the link.
        content.setSpan(termsSpan, indexTermOfService_start, indexTermOfService_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(privacySpan, indexPrivacyPolicy_start, indexPrivacyPolicy_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one missing its "#".
        content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), indexTermOfService_start, indexTermOfService_end, 0);
        content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), indexPrivacyPolicy_start, indexPrivacyPolicy_end, 0);

        content.setSpan(new StyleSpan(Typeface.BOLD), indexTermOfService_start, indexTermOfService_end, 0);
        content.setSpan(new StyleSpan(Typeface.BOLD), indexPrivacyPolicy_start, indexPrivacyPolicy_end, 0);

        label.setText(content);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        label.setMovementMethod(LinkMovementMethod.getInstance());
        return content;
    }

    public static void setUpTermsAndCondition(final Context localContext, final AppCompatTextView termsOfService,final AppCompatTextView privacyPolicy,final AppCompatTextView openSourceNotice, String colorText, final String softwareLicense, final boolean darkTheme) {
        // A null or empty color string becomes -1, which the next overload reads as "keep the
        // default text color".
        final int color = TextUtils.isEmpty(colorText)?-1:Color.parseColor(colorText);
        LoginUtils.setUpTermsAndCondition(localContext,termsOfService,privacyPolicy,openSourceNotice,color,softwareLicense,darkTheme);
    }

    /**
     * Fills three separate labels with the terms, privacy and open-source notice titles. Each
     * label becomes one clickable, underlined link over its whole text, colored unless colorText
     * is -1.
     */
    public static void setUpTermsAndCondition(final Context localContext, final AppCompatTextView termsOfService,final AppCompatTextView privacyPolicy,final AppCompatTextView openSourceNotice, final int colorText, final String softwareLicense, final boolean darkTheme) {
        final Context context = localContext.getApplicationContext();

        final String urlPrivacyPolicy = context.getString(R.string.cux_url_privacy_policy);
        final String urlTermsAndCondition = context.getString(R.string.cux_terms_of_service_2);
        context.getString(R.string.software_policy_url);
        final String termsOfServiceTxt = context.getString(R.string.cux_terms_of_service);
        // Plain text is set first and later replaced by the styled version at the end of the
        // method.
        termsOfService.setText(termsOfServiceTxt);
        final String privacyPolicyTxt = context.getString(R.string.cux_privacy_policy);
        privacyPolicy.setText(privacyPolicyTxt);
        final String openSourceNoticeTxt = context.getString(R.string.open_source_software_notice);
        openSourceNotice.setText(openSourceNoticeTxt);

        ClickableSpan licensesSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(context, ActivitySoftwareLicenses.class);
                // The license text is passed only when non-null, while the theme flag is always
                // passed.
                if (softwareLicense != null) {
                    intent.putExtra("softwareLicense",softwareLicense);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("darkTheme",darkTheme);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };

        final ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                // The span clears its own underline, but the UnderlineSpan added to each label
                // below still underlines the text.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View view) {
                try {
                    WebViewActivity.startActivity(context, privacyPolicyTxt, urlPrivacyPolicy, true);
                } catch(final Exception err) {
                    Log.e("exceptionCaught" , "exception:"+err.getMessage());
                    Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }
        };

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View view) {
                try {
                    WebViewActivity.startActivity(context, termsOfServiceTxt, urlTermsAndCondition, true);
                } catch(final Exception err) {
                    Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

        };

        SpannableStringBuilder licensesStr = new SpannableStringBuilder(openSourceNoticeTxt);
        int len = openSourceNoticeTxt.length();
        licensesStr.setSpan(licensesSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // -1 means no color was given, so the text keeps its default color.
        if (colorText != -1) {
            licensesStr.setSpan(new ForegroundColorSpan(colorText), 0, len, 0);
        }
        licensesStr.setSpan(new UnderlineSpan(), 0, len, 0);
        openSourceNotice.setText(licensesStr);
        openSourceNotice.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder privacyStr = new SpannableStringBuilder(privacyPolicyTxt);
        // len is reused and set to each label's full length before its spans are applied.
        len = privacyPolicyTxt.length();
        privacyStr.setSpan(privacySpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (colorText != -1) {
            privacyStr.setSpan(new ForegroundColorSpan(colorText), 0, len, 0);
        }
        privacyStr.setSpan(new UnderlineSpan(), 0, len, 0);
        privacyPolicy.setText(privacyStr);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder termsStr = new SpannableStringBuilder(termsOfServiceTxt);
        len = termsOfServiceTxt.length();
        termsStr.setSpan(termsSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (colorText != -1) {
            termsStr.setSpan(new ForegroundColorSpan(colorText), 0, len, 0);
        }
        termsStr.setSpan(new UnderlineSpan(), 0, len, 0);
        termsOfService.setText(termsStr);
        termsOfService.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
