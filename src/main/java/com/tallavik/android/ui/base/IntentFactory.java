/*
 * Builds the Intents that open each sign-in, account, verification, about, feedback, web page and
 * terms screen, and reads extras back from them. Most creators pick an activity class, attach
 * extras keyed by the string constants declared here, and return without side effects.
 * CreateAuthIntent is the exception: it records the landing intent as a URI string and the
 * processed field flags in static fields, then writes both to the ConfigurationHelper preferences
 * through reinitPerSistentUIConfig. createStartIntent and getLandingPageIntent later read that
 * stored landing value back, so what they see depends on the most recent CreateAuthIntent call,
 * even from an earlier process.
 */
package com.tallavik.android.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.UiCore;
import com.tallavik.android.ui.activity.AboutActivity;
import com.tallavik.android.ui.activity.ContactPermissionGDPR;
import com.tallavik.android.ui.activity.CustomerSupportActivity;
import com.tallavik.android.ui.activity.CuxPrimerCSFeedbackActivity;
import com.tallavik.android.ui.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.android.ui.activity.CuxV2SendFeedback;
import com.tallavik.android.ui.activity.CuxV4EditEmail2;
import com.tallavik.android.ui.activity.CuxV4EditPassword;
import com.tallavik.android.ui.activity.EmailConfirmScreen;
import com.tallavik.android.ui.activity.ForgotPasswordActivity;
import com.tallavik.android.ui.activity.LogoutOrSSOScreen;
import com.tallavik.android.ui.activity.OtpActivity;
import com.tallavik.android.ui.activity.SSOStartActivity;
import com.tallavik.android.ui.activity.SplashActivity;
import com.tallavik.android.ui.activity.StartActivityV4;
import com.tallavik.android.ui.activity.TermsOfConditionGDPR;
import com.tallavik.android.ui.activity.TermsOfConditionGDPRSimple;
import com.tallavik.android.ui.activity.UpgradeScreenActivity;
import com.tallavik.android.ui.activity.VerifyExpiredActivity;
import com.tallavik.android.ui.activity.WebLogin;
import com.tallavik.android.ui.activity.WebViewActivity;
import com.tallavik.android.ui.activity.account.AccountActivity;
import com.tallavik.android.ui.activity.base.BaseActivity;

/**
 * Holds only static members: intent creators, getters that read extras back, and process-wide
 * state shared by the sign-in flow.
 */
public class IntentFactory
{
    private static final String TAG = "IntentFactory";
    /**
     * Extra keys used both by the creators below and by the matching getters, so a screen and its
     * caller must agree on these exact strings.
     */
    public static final String ALLOW_ACCOUNT_CREATE_EXTRA = "com.tallavik.cux.base.IntentFactory.ALLOW_ACCOUNT_CREATE_EXTRA";
    public static final String LOGIN_SUCCESS_EXTRA = "com.tallavik.cux.base.IntentFactory.LOGIN_SUCCESS_EXTRA";
    public static final String ACCESS_TOKEN_EXTRA = "com.tallavik.cux.base.IntentFactory.ACCESS_TOKEN_EXTRA";
    public static final String OAUTH_TOKEN_EXTRA = "com.tallavik.cux.base.IntentFactory.OAUTH_TOKEN_EXTRA";
    public static final String LANDING_PAGE_INTENT_EXTRA = "com.tallavik.cux.base.IntentFactory.LANDING_PAGE_INTENT_EXTRA";
    /** Extras for the verification screen. */
    public static final String VERIFY_EXPIRED_EMAIL_EXTRA = "com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_EMAIL_EXTRA";
    public static final String VERIFY_EXPIRED_PASSWORD_EXTRA = "com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_PASSWORD_EXTRA";
    public static final String VERIFY_EXPIRED_REGISTRATION_KEY_EXTRA = "com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_REGISTRATION_KEY_EXTRA";

    /** Customizable UI extras. */
    public static final String TITLE_EXTRA                      = "com.tallavik.cux.base.IntentFactory.TITLE_EXTRA";
    public static final String SSO_WELCOME_MESSAGE              = "com.tallavik.cux.base.IntentFactory.SSO_WELCOME_MESSAGE";
    public static final String SSO_USER_EMAIL                   = "com.tallavik.cux.base.IntentFactory.SSO_USER_EMAIL";
    public static final String LOGO_EXTRA                       = "com.tallavik.cux.base.IntentFactory.LOGO_EXTRA";
    /**
     * Carries a Class object, put as a Serializable extra by CreateProfileNavIntent, naming the
     * account activity the profile screen should open.
     */
    public static final String ACCOUNT_CLASS_EXTRA              = "com.tallavik.cux.activity.profilenav.ACCOUNT_CLASS_EXTRA";
    public static final String PROFILE_NAV_CLASS_EXTRA          = "com.tallavik.cux.activity.profilenav.PROFILE_NAV_CLASS_EXTRA";
    public static final String ENABLE_SKIP_EXTRA                = "com.tallavik.cux.base.IntentFactory.ENABLE_SKIP_BUTTON";
    public static final String FIELD_REQUEST_FLAGS_EXTRA        = "com.tallavik.cux.base.IntentFactory.FIELD_REQUEST_FLAGS_EXTRA";
    public static final String EXTRA_PAGE_TITLE                 = "com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_TITLE";
    public static final String EXTRA_PAGE_URL                   = "com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_URL";
    public static final String PROFILE_SIGNOUT_INTENT_EXTRA     = "com.tallavik.cux.base.IntentFactory.PROFILE_SIGNOUT_INTENT_EXTRA";

    public static final String EXTRA_BG_VIDEO = "com.tallavik.cux.base.IntentFactory.EXTRA_BG_VIDEO";
    public static final String EXTRA_TRANSITION_ANIMATED_KEY = "com.tallavik.cux.base.IntentFactory.EXTRA_TRANSITION_ANIMATED_KEY";
    public static final String EXTRA_SLIDING_BGS_ARRAY = "com.tallavik.cux.base.IntentFactory.EXTRA_SLIDING_BGS_ARRAY";
    public static final String EXTRA_SLIDING_BS_TRANSITION_TIME_MS = "com.tallavik.cux.base.IntentFactory.EXTRA_SLIDING_BS_TRANSITION_TIME_MS";
    public static final String EXTRA_BG_VIDEO_LOCAL_MP4 = "com.tallavik.cux.base.IntentFactory.EXTRA_BG_VIDEO_LOCAL_MP4";
    public static final String IS_GUEST_USER_EXTRA = "com.tallavik.cux.base.IntentFactory.IS_GUEST_USER";

    /**
     * Bit values work with REQUEST_ID (1) and REQUEST_NICKNAME (2): bit 4 marks the ID as not
     * required and bit 8 the nickname. The default of 1 has only the ID request bit set.
     */
    public static final int FIELD_REQUEST_FLAGS_DEFAULT         = 1;
    public static final int DO_NOT_REQUIRE_ID                   = 4;
    public static final int DO_NOT_REQUIRE_NICKNAME             = 8;

    public static final int SPLASH_THEME_DARK                   = 0;
    public static final int SPLASH_THEME_GREEN                  = 1;

    /**
     * Sent as the title and logo int extras by CreateAuthIntent; getTitle and getLogo read them
     * back with 0 as the fallback.
     */
    private static int sAppName;
    private static int sAppIcon;
    public static boolean sSupportMutipleAccount;
    public static boolean shasTFA;
    /**
     * URI string form of the landing intent given to the last CreateAuthIntent call, or null when
     * that call had none; mirrored into preferences under KEY_LANDING_INTENT.
     */
    public static String  sLandingIntent;

    /**
     * Fields that the sign-in flow can request.
     */
    public static final int REQUEST_ID                          = 1;
    /**
     * Value 2, so REQUEST_ID + REQUEST_NICKNAME is the mask 3 used by CreateAuthIntent.
     */
    public static final int REQUEST_NICKNAME                    = 1 << 1;

    /**
     * Updated only when CreateAuthIntent receives flags with an ID or nickname request bit;
     * otherwise it keeps its earlier value, which is still written to preferences.
     */
    private static int sRequestedFields;
    private static boolean sUseTestServers;

    public static final int MIN_PASSWORD_CHARS = 8;

    /**
     * Returns 0 until CreateAuthIntent has run with a request bit set; afterwards it includes any
     * DO_NOT_REQUIRE bits that call added.
     */
    public static int getRequestedFieldFlags()
    {
        return sRequestedFields;
    }

    /**
     * Bare splash intent with no extras; unlike CreateAuthIntent it leaves the stored landing
     * intent and field flags untouched.
     */
    public static Intent createAuth(Context base)
    {
        Intent result = new Intent(base, SplashActivity.class);
        return result;
    }

    /**
     * Uses WebLogin when the configuration flag KEY_IS_WEBVIEW is true and StartActivityV4
     * otherwise; either way the "upgrade" extra is set to true.
     */
    public static Intent createAuthGuestSigninSignUpIntent(Context base)
    {
        Intent result = new Intent(base, StartActivityV4.class);
        if (ConfigurationHelper.getInstance(base).getBoolean("KEY_IS_WEBVIEW")) {
            result = new Intent(base, WebLogin.class);
        }
        result.putExtra("upgrade", true);
        return result;
    }

    /**
     * Always targets StartActivityV4, whatever KEY_IS_WEBVIEW says, and passes the provider string
     * through unchanged, null included.
     */
    public static Intent createAuthGuestSigninSignUpIntentSSI(Context base, String provider)
    {
        Intent result = new Intent(base, StartActivityV4.class);
        result.putExtra("upgrade", true);
        result.putExtra("provider", provider);
        return result;
    }

    /**
     * The redirect intent is attached under "redirectIntent"; the email is attached only when
     * non-empty, so an empty or null email leaves that extra absent.
     */
    public static Intent createChangeEmailIntent(Context base, Intent demo, String email)
    {
        Intent result = new Intent(base, CuxV4EditEmail2.class);
        result.putExtra("redirectIntent", demo);
        if (!TextUtils.isEmpty(email)) {
            result.putExtra("email", email);
        }
        return result;
    }

    /**
     * Same redirect handling as createChangeEmailIntent, without an email extra.
     */
    public static Intent createChangePasswordntent(Context base, Intent demo)
    {
        Intent result = new Intent(base, CuxV4EditPassword.class);
        result.putExtra("redirectIntent", demo);
        return result;
    }

    /**
     * Builds the main sign-in entry intent and also updates shared state: sLandingIntent, possibly
     * sRequestedFields, and the persisted preferences. Callers reading getRequestedFieldFlags or
     * getLandingPageIntent afterwards see the values from this call.
     */
    public static Intent CreateAuthIntent(Context base, Intent demo, boolean allowAccountCreate, int fieldRequestFlags, boolean newTask, boolean enableSkip)
    {
        Intent intent = new Intent(base, SplashActivity.class);
        intent.putExtra(LANDING_PAGE_INTENT_EXTRA, demo);

        if (demo != null) {
            // URI_ALLOW_UNSAFE keeps the intent's full contents in string form so
            // getLandingPageIntent can rebuild it from preferences with the same flag.
            sLandingIntent = demo.toUri(Intent.URI_ALLOW_UNSAFE);
        } else {
            sLandingIntent = null;
        }
        intent.putExtra(LANDING_PAGE_INTENT_EXTRA, demo);

        intent.putExtra(TITLE_EXTRA, sAppName);
        intent.putExtra(LOGO_EXTRA, sAppIcon);
        intent.putExtra(ALLOW_ACCOUNT_CREATE_EXTRA, allowAccountCreate);
        intent.putExtra(ENABLE_SKIP_EXTRA, enableSkip);

        // Logs the flags as given, before any DO_NOT_REQUIRE bits are added.
        Log.v(TAG, "fieldRequestFlags = " + Integer.toBinaryString(fieldRequestFlags));

        // Mark each field that is not requested as not required
        if ((fieldRequestFlags & REQUEST_ID + REQUEST_NICKNAME) != 0) {
            // Since + binds tighter than &, the enclosing test masks with 3. Example: flags 2
            // requests the nickname only, so the ID bit is missing and 4 is added, giving 6; that
            // value is sent and stored. Flags 3 stays 3. Flags 0 or 8 fail the test and send the
            // default 1 without touching sRequestedFields.
            if((fieldRequestFlags & REQUEST_ID) == 0)
            {
                fieldRequestFlags = (fieldRequestFlags|DO_NOT_REQUIRE_ID);
            }
            if ((fieldRequestFlags & REQUEST_NICKNAME) == 0)
            {
                fieldRequestFlags = (fieldRequestFlags|DO_NOT_REQUIRE_NICKNAME);
            }
            intent.putExtra(FIELD_REQUEST_FLAGS_EXTRA, fieldRequestFlags);
            sRequestedFields = fieldRequestFlags;
        } else {
            intent.putExtra(FIELD_REQUEST_FLAGS_EXTRA, FIELD_REQUEST_FLAGS_DEFAULT);
        }

        // Clears the existing task only when a landing intent exists and a new task was asked for;
        // with a null landing intent the flags are left alone even if newTask is true.
        if (newTask && demo != null)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Must run after sLandingIntent and sRequestedFields are updated above, because it
        // persists whatever those fields hold at this point.
        reinitPerSistentUIConfig(base);

        return intent;
    }

    /**
     * Picks WebLogin or StartActivityV4 from the same KEY_IS_WEBVIEW flag as
     * createAuthGuestSigninSignUpIntent.
     */
    public static Intent createStartIntent(Context base)
    {
        Intent intent;
        if (ConfigurationHelper.getInstance(base).getBoolean("KEY_IS_WEBVIEW")) {
            intent = new Intent(base, WebLogin.class);
        } else {
            intent = new Intent(base, StartActivityV4.class);
        }

        // A landing intent saved by CreateAuthIntent makes the start screen replace the current
        // task; setFlags overwrites any flags set before.
        if (!TextUtils.isEmpty(ConfigurationHelper.getInstance(base).getString("KEY_LANDING_INTENT"))) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    public static Intent CreateSSOStartIntent(Context base) {
        Intent intent = new Intent(base, SSOStartActivity.class);
        return intent;
    }

    /**
     * @param base The activity class context.
     * @param demo The intent to land on after verification.
     * @param sendEmailNow True if a request to verify email has been sent while false if it hasn't
     *             (so that user can choose to send it now).
     * @param registrationKey The registration key needed for resending email.
     * @param email The email of the user. If we send a request to resend, this gets sent.
     * @param password The password for resending account registration key.
     * @return The verification intent.
     */
    public static Intent CreateVerifyIntent(Context base, Intent demo,
                                            boolean sendEmailNow, String registrationKey, String email, String password)
    {
        // Every extra is put even when null, so the verification screen reads them as absent
        // rather than as missing keys. The "sendEmailNow" key is a plain literal, not one of the
        // constants above.
        Intent verifyIntent = new Intent(base, VerifyExpiredActivity.class);
        verifyIntent.putExtra(LANDING_PAGE_INTENT_EXTRA, demo);
        verifyIntent.putExtra(VERIFY_EXPIRED_EMAIL_EXTRA, email);
        verifyIntent.putExtra(VERIFY_EXPIRED_PASSWORD_EXTRA, password);
        verifyIntent.putExtra(VERIFY_EXPIRED_REGISTRATION_KEY_EXTRA, registrationKey);
        verifyIntent.putExtra("sendEmailNow",sendEmailNow);
        return verifyIntent;
    }



    public static Intent CreateRazerIdIntent(Context base, Intent landingPageIntent)
    {
        Intent intent = new Intent(base, CuxV2ActivityCreateRazerId.class);
        // The landing intent is passed through so the create-account screen can continue to it
        // afterwards.
        intent.putExtra(LANDING_PAGE_INTENT_EXTRA, landingPageIntent);
        return intent;
    }

    /**
     *
     * @param base The context.
     * @param demo The next intent to land upon.
     * @param title The title of the brand.
     * @param version The version string.
     * @param subtext The subtext.
     * @param showFeeback Option to show feedback.
     * @param showTnc Option to show TNC link.
     * @param licenses String to your software licenses. Can be null.
     * @param isDarkTheme True if dark theme, false if light one.
     * @return The about intent customized with your provided settings.
     */
    public static Intent CreateAboutIntent(
            Context base, Intent demo, String title, String version, String subtext, boolean showFeeback,
            boolean showTnc, String licenses, boolean isDarkTheme)
    {
        Intent aboutIntent = new Intent(base, AboutActivity.class);
        aboutIntent.putExtra(LANDING_PAGE_INTENT_EXTRA, demo);

        // Null strings are skipped so the about screen sees those extras as absent, while the
        // three boolean options below are always written.
        if(title != null)
        {
            aboutIntent.putExtra("title", title);
        }

        if(version != null)
        {
            aboutIntent.putExtra("version", version);
        }

        if(subtext != null)
        {
            aboutIntent.putExtra("subtext", subtext);
        }

        if(licenses != null)
        {
            aboutIntent.putExtra("softwareLicense", licenses);
        }

        aboutIntent.putExtra("darkTheme", isDarkTheme);
        aboutIntent.putExtra("showfeedback", showFeeback);
        aboutIntent.putExtra("showTnc", showTnc);

        return aboutIntent;
    }

    /**
     * Defaults to the dark theme.
     */
    public static Intent CreateAboutIntent(
            Context base, Intent demo, String title, String version, String subtext, boolean showFeeback,
            boolean showTnc, String licenses)
    {
        return CreateAboutIntent(base, demo, title, version, subtext, showFeeback, showTnc, licenses, true);
    }

    /**
     * Defaults to no licenses and the dark theme.
     */
    public static Intent CreateAboutIntent(
            Context base, Intent demo, String title, String version, String subtext, boolean showFeeback,
            boolean showTnc)
    {
        return CreateAboutIntent(base, demo, title, version, subtext, showFeeback, showTnc, null, true);
    }

    /**
     * Shows both the feedback and terms options, with no licenses and the dark theme.
     */
    public static Intent CreateAboutIntent(Context base, Intent demo, String title, String version, String subtext)
    {
        return CreateAboutIntent(base, demo, title, version, subtext, true, true);
    }

    public static Intent CreateForgotPasswordIntent(Context base, Intent demo) {
        // A null email is dropped by the isEmpty check in the overload, so no "email" extra is
        // attached.
        return CreateForgotPasswordIntent(base, demo, null);
    }

    public static Intent CreateForgotPasswordIntent(Context base, Intent demo, String email) {
        Intent intent = new Intent(base, ForgotPasswordActivity.class);
        intent.putExtra(LANDING_PAGE_INTENT_EXTRA, demo);
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra("email", email);
        }
        return intent;
    }

    public static Intent CreateWebViewIntent(Context context, Intent landingPageIntent, String pageTitle, String pageURL)
    {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Title and URL are put as given, null included.
        intent.putExtra(LANDING_PAGE_INTENT_EXTRA, landingPageIntent);
        intent.putExtra(EXTRA_PAGE_TITLE, pageTitle);
        intent.putExtra(EXTRA_PAGE_URL, pageURL);
        return intent;
    }

    // Page indices above 2 fall back to the first page.
    public static Intent CreateFeedbackIntent(Context base, Intent demo, int index)
    {
        // Only values above 2 are reset; negative indices pass through unchanged.
        if(index > 2)
        {
            index = 0;
        }

        Intent feedbackIntent = new Intent(base, CuxV2SendFeedback.class);
        feedbackIntent.putExtra(LANDING_PAGE_INTENT_EXTRA, demo);
        feedbackIntent.putExtra("index", index);
        return feedbackIntent;
    }

    public static Intent createCustomerSupportIntent(Context base)
    {
        Intent intent = new Intent(base, CustomerSupportActivity.class);
        return intent;
    }

    public static Intent CreateFeedbackIntent(Context base, Intent demo)
    {
        // Opens page 0.
        return CreateFeedbackIntent(base, demo, 0);
    }

    public static Intent CreatePrimerCSFeedbackIntent(Context base)
    {
        return new Intent(base, CuxPrimerCSFeedbackActivity.class);
    }

    /**
     * Has no target component; it is built as a result intent, and getLoginSuccessfulExtra,
     * getAccessTokenExtra and getOAuthTokenExtra read its three extras back.
     */
    public static Intent CreateLoginResultIntent(boolean isLoginSuccessful, String accessToken, String oAuthToken)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(LOGIN_SUCCESS_EXTRA, isLoginSuccessful);
        resultIntent.putExtra(ACCESS_TOKEN_EXTRA, accessToken);
        resultIntent.putExtra(OAUTH_TOKEN_EXTRA, oAuthToken);
        return resultIntent;
    }

    public static Intent createConfirmEmailScreenIntent(Context base)
    {
        Intent intent = new Intent(base, EmailConfirmScreen.class);
        return intent;
    }

    public static Intent CreateProfileNavIntent(Context base)
    {
        // Fails fast with a RuntimeException when UiCore has no account class, before the overload
        // checks for the profile screen class.
        if(UiCore.getAccountClass() == null){
            throw new RuntimeException("UiCore must have a valid AccountActivity class!");
        }

        return CreateProfileNavIntent(base, UiCore.getAccountClass());
    }

    public static Intent CreateProfileNavIntent(Context base, Class<? extends AccountActivity> accountActivityExtendClass)
    {
        // Both the target activity and the account class come from UiCore, so UiCore must be
        // configured before any profile navigation intent is built.
        if(UiCore.getProfileNavClass() == null){
            throw new RuntimeException("UiCore must have a valid ProfileNavActivity class!");
        }

        Intent result = new Intent(base, UiCore.getProfileNavClass());
        result.putExtra(ACCOUNT_CLASS_EXTRA, accountActivityExtendClass);

        return result;
    }

    public static Intent CreateAccountIntent(Context base)
    {
        // Same guard as CreateProfileNavIntent; the account activity is started directly with no
        // extras.
        if(UiCore.getAccountClass() == null){
            throw new RuntimeException("UiCore must have a valid AccountActivity class!");
        }

        return new Intent(base, UiCore.getAccountClass());
    }

    public static Intent createSwitchScreen(Context context, Intent nextIntent)
    {
        Intent intent = new Intent(context, LogoutOrSSOScreen.class);

        // New-task and clear-task flags are added only when the caller supplied the next intent,
        // not when it is taken from BaseActivity below.
        if (nextIntent != null){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // With no explicit next intent, falls back to the static BaseActivity.landingPage, but
        // only when the context is a BaseActivity; otherwise no landing extra is attached.
        if (nextIntent == null && context instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) context;
            if (BaseActivity.landingPage != null){
                nextIntent = BaseActivity.landingPage;
            }
        }

        if (nextIntent != null) {
            intent.putExtra(LANDING_PAGE_INTENT_EXTRA, nextIntent);
        }
        return intent;
    }

    /**
     * Rebuilds the landing intent stored by CreateAuthIntent from preferences; if parsing throws
     * for any reason, it logs the message and returns null.
     */
    public static Intent getLandingPageIntent(Context base)
    {
        Intent demo = null;
        try {
            demo = Intent.parseUri(ConfigurationHelper.getInstance(base).getString("KEY_LANDING_INTENT"),
                        Intent.URI_ALLOW_UNSAFE);
        } catch (Exception e) {
            Log.e("exceptionCaught","exception:"+e.getMessage());
        }
        return demo;
    }

    public static int getTitle(Intent extra)
    {
        // Returns 0 when the extra is absent, as do getLogo and getWelcome.
        return extra.getIntExtra(TITLE_EXTRA, 0);
    }

    public static int getLogo(Intent extra)
    {
        return extra.getIntExtra(LOGO_EXTRA, 0);
    }

    public static int getWelcome(Intent extra)
    {
        return extra.getIntExtra(SSO_WELCOME_MESSAGE, 0);
    }

    public static boolean getAccountCreateExtra(Intent extra)
    {
        // Defaults to true, so account creation is allowed unless an intent explicitly turns it
        // off.
        return extra.getBooleanExtra(ALLOW_ACCOUNT_CREATE_EXTRA, true);
    }

    public static boolean getLoginSuccessfulExtra(Intent extra)
    {
        // Defaults to false when the extra is absent; the two token getters return null in that
        // case.
        return extra.getBooleanExtra(LOGIN_SUCCESS_EXTRA, false);
    }

    public static String getAccessTokenExtra(Intent extra)
    {
        return extra.getStringExtra(ACCESS_TOKEN_EXTRA);
    }

    public static String getOAuthTokenExtra(Intent extra)
    {
        return extra.getStringExtra(OAUTH_TOKEN_EXTRA);
    }

    /**
     * Persists the static landing intent and field flags so they outlive the process; commit
     * writes synchronously before CreateAuthIntent returns its intent.
     */
    private static void reinitPerSistentUIConfig(Context base){
        SharedPreferences.Editor edit = ConfigurationHelper.getInstance(base).getPreferences().edit();
        String landingIntent = IntentFactory.sLandingIntent;
        if (landingIntent != null) {
            edit.putString("KEY_LANDING_INTENT", landingIntent);
        } else {
            // Removing the key when there is no landing intent stops an older stored value from
            // being reused by createStartIntent or getLandingPageIntent.
            edit.remove("KEY_LANDING_INTENT");
        }
        edit.putInt("KEY_INT_FIELD_FLAGS", sRequestedFields);
        edit.commit();
    }

    /**
     * Marks the user as new and attaches the scope only when it is non-empty.
     */
    public static Intent createTermsOfServiceRazerID(Context base, String scope) {
        Intent intent = new Intent(base, TermsOfConditionGDPRSimple.class);
        if (!TextUtils.isEmpty(scope)) {
            intent.putExtra("scope", scope);
        }
        intent.putExtra("newUser", true);
        return intent;
    }

    /**
     * Marks the user as existing; the URL is put as given, null included.
     */
    public static Intent creatTermsOfServiceIntent(Context base, String url) {
        Intent intent = new Intent(base, TermsOfConditionGDPR.class);
        intent.putExtra("url", url);
        intent.putExtra("newUser", false);
        return intent;
    }

    public static Intent createContactPermission(Context base) {
        Intent intent = new Intent(base, ContactPermissionGDPR.class);
        return intent;
    }

    public static Intent createUpgradeScreen(Context base) {
        Intent intent = new Intent(base, UpgradeScreenActivity.class);
        return intent;
    }

    public static Intent createOtpScreen(Context base) {
        Intent intent = new Intent(base, OtpActivity.class);
        return intent;
    }
}
