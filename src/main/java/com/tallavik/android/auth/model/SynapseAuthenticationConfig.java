/*
 * Holds production and staging base addresses for each backend, and builds the SDK instance from
 * the app's manifest meta-data. createSdk reads the service code, project name, client id and
 * scopes into static fields and throws CustomRuntimeException when one is missing. It then picks
 * staging or production addresses by its flag, passes each through
 * ConfigurationHelper.serverAddress, initializes certificate authentication and creates the SDK
 * with a user agent from getUserAgent. getFormattedServiceCode reads the static service code, so
 * it reflects whatever the last createSdk call loaded.
 */
package com.tallavik.android.auth.model;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.AuthenticatorType;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.cert.CertAuthentication;

public class SynapseAuthenticationConfig {
    /**
     * Addresses come in production and staging pairs. createSdk picks the emily, OAuth,
     * certificate and utils pairs from its useStaging argument, while TosModel picks the TOS pair
     * from a stored configuration flag.
     */
    public static final String SYNAPSE_PROD_ENDPOINT = "https://ec.daltanor.com";
    public static final String SYNAPSE_TEST_ENDPOINT = "https://ec-staging.tallavik.com";

    public static final String OAUTH_PROD_ENDPOINT = "https://oauth2.daltanor.com";
    public static final String OAUTH_TEST_ENDPOINT = "https://oauth2-staging.daltanor.com";

    public static final String PUBSUB_PROD = "https://pubsub-api.razersynapse.com";
    public static final String PUBSUB_STAGING = "https://pubsub-api-staging.razersynapse.com";

    public static final String TOS_ENDPOINT_PROD = "https://tos.razerapi.com";
    public static final String TOS_ENDPOINT_STAGING = "https://tos-staging.razerapi.com";
    public static final String EMAIL_PREF_ENDPOINT_PROD = "https://emailpreference.razerapi.com";
    public static final String EMAIL_PREF_ENDPOINT_STAGING = "https://emailpreference-staging.razerapi.com";

    public static final String CERT_AUTH_PROD_ENPOINT = "https://csr-sign.razerapi.com";
    public static final String CERT_AUTH_TEST_ENDPOINT = "https://csr-sign-staging.razerapi.com";

    public static final String RAZER_ID_UTILS_PROD = "https://utils.razerapi.com";
    public static final String RAZER_ID_UTILS_STAGING = "https://utils-staging.razerapi.com";
    public static final String RAZER_ID_CHECK_PROD = "https://ec.daltanor.com";
    public static final String RAZER_ID_CHECK_STAGING = "https://ec-staging.tallavik.com";

    public static final String ENDPOINT_PUB_SUB_TEMPORARY = "wss://pubsub.razersynapse.com/ws";

    /** define your service code in your AndroidManifest */
    public static final String KEY_SERVICE_CODE = "synapse_service_code";
    /** define your project name(s) in your AndroidManifest */
    public static final String KEY_PROJECT_NAME = "synapse_project_name";
    /** define your application id(s) in your AndroidManifest */
    public static final String KEY_APP_ID = "synapse_app_id";
    /** define your scope in your AndroidManifest */
    public static final String KEY_SCOPES = "synapse_scopes";

    static final String PUBSUB_DOMAIN = "pubsub.razersynapse.com";

    /**
     * createSdk fills these from the manifest, and static callers read them afterwards. They are
     * shared by the whole process, so a second createSdk call overwrites them.
     */
    public static int APP_SERVICE_CODE;
    public static String APP_SCOPE;
    public static String APP_CLIENT_ID;
    /**
     * Filled from the same project-name key that createSdk also reads into its local projectName.
     */
    public static String APP_CLIENT_NAME;

    private static final String EXCEPTION_EMILY_CONFIG_MISSING_SERVICE_CODE = "Manifest missing Synapse Service Code.";
    private static final String EXCEPTION_EMILY_CONFIG_MISSING_PROJECT_NAME = "Manifest missing Synapse Project Name.";
    private static final String EXCEPTION_EMILY_CONFIG_MISSING_APP_ID = "Manifest missing Synapse App Id.";
    private static final String EXCEPTION_EMILY_CONFIG_MISSING_SCOPES = "Manifest missing Synapse Scopes.";

    private static final String TAG = "Synapse";

    // Pads service codes below 1000 with a leading zero
    public static String getFormattedServiceCode() {
        // For example, 42 becomes "042", 7 becomes "07" and 1234 stays "1234". Only one zero is
        // ever added, so codes are not padded to a fixed width.
        if (APP_SERVICE_CODE < 1000)
            return "0"+APP_SERVICE_CODE;
        else
            return ""+APP_SERVICE_CODE;
    }


    /**
     * The result is a fixed product token, then "(Linux; Android <release>; <model> Build/<build
     * id>)", the token again, then "(pkg:<package name>)", with single spaces between the parts.
     */
    static public String getUserAgent(Context mContext) {
        StringBuffer stringBuffer = new StringBuffer();
        String androidVersion = android.os.Build.VERSION.RELEASE; //RELEASE ROM build
        String buildId = android.os.Build.ID;

        stringBuffer.append("RazerAndroidMK/DEV_BUILD").append(" "); // Version number
        stringBuffer.append("(Linux; Android " + androidVersion + "; ").append(Build.MODEL).append(" Build/" + buildId + ")").append(" ");
        stringBuffer.append("RazerAndroidMK/DEV_BUILD").append(" ");
        stringBuffer.append("(pkg:" + mContext.getPackageName() + ")");

        return stringBuffer.toString();
    }

    /**
     * The first missing value throws, checked in the order service code, project name, app id,
     * scopes. The context's application context is cast to Application, so it must come from an
     * Application.
     */
    public static SynapseSDK createSdk(Context applicationContext, boolean useStaging) {
        Application app = (Application) applicationContext.getApplicationContext();

        /**
         * APP SPECIFIC MANIFEST CONFIG
         */
        String projectName = null;
        // Reset to -1 before reading so that a code from an earlier call cannot pass the check
        // below. The string statics are not reset and only change when the lookup reaches them.
        APP_SERVICE_CODE = -1;
        try {
            Bundle bundle = app.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getInt returns the -1 default when the key is absent or holds a non-integer value,
            // which the service-code check then rejects.
            APP_SERVICE_CODE = bundle.getInt(SynapseAuthenticationConfig.KEY_SERVICE_CODE, -1);
            projectName = bundle.getString(SynapseAuthenticationConfig.KEY_PROJECT_NAME);
            APP_CLIENT_ID = bundle.getString(SynapseAuthenticationConfig.KEY_APP_ID);
            APP_SCOPE = bundle.getString(SynapseAuthenticationConfig.KEY_SCOPES);
            APP_CLIENT_NAME = bundle.getString(SynapseAuthenticationConfig.KEY_PROJECT_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ModelCache", Log.getStackTraceString(e));
        } catch (NullPointerException e) {
            // An app with no meta-data at all has a null metaData bundle. The NullPointerException
            // that follows is logged here, and the service-code check below then throws.
            Log.e("ModelCache", Log.getStackTraceString(e));
        }

        // Check required
        if (APP_SERVICE_CODE == -1) {
            throw new CustomRuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_SERVICE_CODE);
        }

        if (projectName == null) {
            throw new CustomRuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_PROJECT_NAME);
        }

        if (APP_CLIENT_ID == null) {
            throw new CustomRuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_APP_ID);
        }

        if (APP_SCOPE == null) {
            throw new CustomRuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_SCOPES);
        }

        String[] scopeArray = new String[0];

        // An empty scope string passes the null check but leaves an empty array. "a,b" gives two
        // parts, and any spaces after commas stay inside the parts.
        if (!TextUtils.isEmpty(APP_SCOPE)) {
            scopeArray = APP_SCOPE.split(",");
        }

        /**
         * END MANIFEST
         */

        ConfigurationHelper config = ConfigurationHelper.getInstance(applicationContext);
        // The emily and OAuth addresses are chosen by useStaging before being passed through
        // serverAddress.
        String emilyEndpoint = config.serverAddress(useStaging
                ? SynapseAuthenticationConfig.SYNAPSE_TEST_ENDPOINT
                : SynapseAuthenticationConfig.SYNAPSE_PROD_ENDPOINT);

        String oAuthEndpoint = config.serverAddress(useStaging
                ? SynapseAuthenticationConfig.OAUTH_TEST_ENDPOINT
                : SynapseAuthenticationConfig.OAUTH_PROD_ENDPOINT);


        // setup the certAuthenticator endpoints
        CertAuthentication.initialize(useStaging,
                config.serverAddress(SynapseAuthenticationConfig.CERT_AUTH_PROD_ENPOINT),
                config.serverAddress(SynapseAuthenticationConfig.CERT_AUTH_TEST_ENDPOINT),
                SynapseAuthenticationConfig.getFormattedServiceCode());
        // CertAuthentication.initialize above receives both certificate addresses plus the flag
        // and the padded service code, and does its own choosing.
        Log.d(TAG, "Using cert endpoint: " + (useStaging ? SynapseAuthenticationConfig.CERT_AUTH_TEST_ENDPOINT : SynapseAuthenticationConfig.CERT_AUTH_PROD_ENPOINT));
        Log.d(TAG, "Using emily endpoint: " + emilyEndpoint);
        // The extra Throwable makes Log.d print the current call stack after the message.
        Log.d(TAG, "Using oauth endpoint: " + oAuthEndpoint, new Throwable());
        // Create a user agent from the android version and device model/build
        String userAgent = getUserAgent(applicationContext);
        // The SDK gets the raw integer service code, not the padded string given to certificate
        // initialization.
        SynapseSDK sdk = SynapseSDK.createInstance(applicationContext, APP_SERVICE_CODE,
                projectName,
                emilyEndpoint,
                oAuthEndpoint,
                userAgent,
                APP_CLIENT_ID,
                scopeArray,
                AuthenticatorType.NONE,
                7);
        // Logging is switched on unconditionally. The utils address follows the same useStaging
        // flag as the other endpoints.
        sdk.enableLog(true);
        sdk.setUtilsURL(config.serverAddress(useStaging ? RAZER_ID_UTILS_STAGING : RAZER_ID_UTILS_PROD));
        return sdk;
    }

}
