/*
 * Builds and configures the SDK from values declared in the app manifest's meta-data. createSdk
 * reads those values into static fields and throws RuntimeException if a required one is missing.
 * It then uses the debug flag to choose between the paired staging and production endpoint
 * constants, initialises certificate authentication, builds a user agent and passes everything to
 * SynapseSDK.createInstance. The static APP_ fields hold usable values only after createSdk has
 * run.
 */
package com.tallavik.android.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tallavik.android.core.cert.CertAuthentication;

/**
 * Stores keys and default information used by android sdk to authenticate with the various ec
 */
public class SynapseAuthenticationConfig
{
	/**
	 * Written by createSdk. Until it runs these keep Java defaults, 0 or null.
	 */
	public static int APP_SERVICE_CODE;
	public static String APP_SCOPE;
	public static String APP_CLIENT_ID;
	public static String APP_CLIENT_NAME;

	public final static String RAZER_ID_CHECK_PROD		= "https://ec.vendor.example";
	public final static String RAZER_ID_CHECK_STAGING	= "https://ec-staging.vendor.example";
	
	public final static String SYNAPSE_PROD_ENDPOINT = "https://ec.vendor.example";
	public final static String SYNAPSE_TEST_ENDPOINT = "https://ec-staging.vendor.example";
	
	public final static String OAUTH_PROD_ENDPOINT = "https://oauth2.vendor.example";
	public final static String OAUTH_TEST_ENDPOINT = "https://oauth2-staging.vendor.example";
	
	public final static String EMAIL_PREF_ENDPOINT_PROD    = "https://emailpreference.vendor.example";
	public final static String EMAIL_PREF_ENDPOINT_STAGING = "https://emailpreference-staging.vendor.example";
	
	public final static String TOS_ENDPOINT_PROD    = "https://tos.vendor.example";
	public final static String TOS_ENDPOINT_STAGING = "https://tos-staging.vendor.example";
	
	public final static String CERT_AUTH_PROD_ENPOINT        = "https://csr-sign.vendor.example";
	public final static String CERT_AUTH_TEST_ENDPOINT       = "https://csr-sign-staging.vendor.example";
	
	public final static String RAZER_ID_UTILS_PROD = "https://utils.vendor.example";
	public final static String RAZER_ID_UTILS_STAGING = "https://utils-staging.vendor.example";
	
	public final static String PUBSUB_PROD    	= "https://pubsub-api.vendor.example";
	public final static String PUBSUB_STAGING 	= "https://pubsub-api-staging.vendor.example";
	
	/**
	 * Not final, but ENDPOINT_PUB_SUB_TEMPORARY is computed from it once, during class
	 * initialisation, so a later change to it does not alter that endpoint.
	 */
	static String PUBSUB_DOMAIN = "pubsub.vendor.example";
	
	public static String ENDPOINT_PUB_SUB_TEMPORARY = "wss://" + PUBSUB_DOMAIN + "/ws";
	
	private static final String TAG = "Synapse";

	//Exception Strings
	private static final String EXCEPTION_EMILY_CONFIG_MISSING_PROJECT_NAME = "Manifest missing Synapse Project Name.";
	private static final String EXCEPTION_EMILY_CONFIG_MISSING_APP_ID = 	  "Manifest missing Synapse App Id.";
	private static final String EXCEPTION_EMILY_CONFIG_MISSING_SCOPES = 	  "Manifest missing Synapse Scopes.";
	private static final String EXCEPTION_EMILY_CONFIG_MISSING_SERVICE_CODE = "Manifest missing Synapse Service Code.";

	//Returns User Agent
	public static String getUserAgent(Context context)
	{
		// Combines the Android release, device model, build id and app package name into one
		// string.
		return new StringBuffer("RazerAndroidMK/core (Linux; Android ")
			.append(Build.VERSION.RELEASE)
			.append("; ")
			.append(Build.MODEL)
			.append(" Build/")
			.append(Build.ID)
			.append(") RazerAndroidMK/core (pkg:")
			.append(context.getPackageName())
			.append(")")
			.toString();
	}

	public static SynapseSDK createSdk(Context context, boolean emilyDebugMode) {
		Application app = (Application)context.getApplicationContext();
		
		String APP_PROJECT_NAME = null;
		// Reset to -1 on every call so that a missing or unreadable service code fails the check
		// below.
		APP_SERVICE_CODE = -1;
		
		try {
			ApplicationInfo ai = app.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = ai.metaData; 
			// -1 is the default here, so a manifest value of -1 is treated as missing.
			APP_SERVICE_CODE = data.getInt("synapse_service_code", -1);
			APP_PROJECT_NAME = data.getString("synapse_project_name", null);		
			APP_CLIENT_ID = data.getString("synapse_app_id", null);
			APP_SCOPE = data.getString("synapse_scopes", null);
			// Reads the same key as the project name, so the two values always match.
			APP_CLIENT_NAME = data.getString("synapse_project_name", null);
		} catch (PackageManager.NameNotFoundException ex) {
			// A lookup failure is only logged; the null and -1 checks below then throw.
			Log.e(TAG, "Unable to read manifest meta-data", ex);
		}
		catch(NullPointerException npe){
			//leaving empty; missing values are reported by the checks below.
			}
	
		// The checks run in a fixed order, so the exception names the first missing item: service
		// code, then project name, app id, scopes.
		if(APP_SERVICE_CODE == -1)
			throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_SERVICE_CODE);
	
		if(APP_PROJECT_NAME == null)
			throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_PROJECT_NAME);
			
		if(APP_CLIENT_ID == null)
			throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_APP_ID);
		if(APP_SCOPE == null)
			throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_SCOPES);
	
		// Scopes are split on commas without trimming, so "a, b" yields "a" and " b".
		String[] scopes = new String[] {};
		if(APP_SCOPE != null)
			scopes = APP_SCOPE.split(",");
	
		// The debug flag selects the staging endpoints; otherwise production is used.
		String emilyEndpoint = emilyDebugMode ? SYNAPSE_TEST_ENDPOINT : SYNAPSE_PROD_ENDPOINT;
		String oAuthEndpoint = emilyDebugMode ? OAUTH_TEST_ENDPOINT : OAUTH_PROD_ENDPOINT;
		
		//log out to let user know what endpoint the SDK is using
		CertAuthentication.initialize(emilyDebugMode, CERT_AUTH_PROD_ENPOINT, CERT_AUTH_TEST_ENDPOINT, String.valueOf(APP_SERVICE_CODE));
		// These log lines only report which endpoint was picked. CertAuthentication receives both
		// endpoints and the flag itself.
		Log.d(TAG, "Using cert endpoint: " + (emilyDebugMode ? CERT_AUTH_TEST_ENDPOINT : CERT_AUTH_PROD_ENPOINT));
		Log.d(TAG, "Using emily endpoint: " + emilyEndpoint);
		// Logging with a new Throwable adds the caller's stack trace to this entry.
		Log.d(TAG, "Using oauth endpoint: " + oAuthEndpoint, new Throwable());

		String userAgent = SynapseAuthenticationConfig.getUserAgent(context);
		SynapseSDK sdk = SynapseSDK.createInstance(
						context,
						APP_SERVICE_CODE,
						APP_PROJECT_NAME,
						emilyEndpoint,
						oAuthEndpoint,
						userAgent,
						APP_CLIENT_ID,
						scopes,
						AuthenticatorType.NONE,
						7);
	
		// Logging is turned on whatever the debug flag is.
		sdk.enableLog(true);
		return sdk;
	}
}
