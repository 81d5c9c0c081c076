/*
 * Models one marketing option parsed from server JSON and groups the static calls that read and
 * save a user's marketing choices. Every network call picks the staging or live base address from
 * the KEY_BOOLEAN_USE_TEST_SERVER configuration flag, sends a JSON Accept header and a bearer
 * token, and goes through ApiRequestHelper. The consent flag is also cached in the
 * CACHE_KEY_MARKETING preferences file. setMarketingHasBeenShown and hasBeenShownMakertingConsent
 * write it, and hasBeenShownMarketingConsentCache reads it back.
 */
package com.tallavik.android.auth.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.InvalidRefreshTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.RazerBackedStandardsSynapseHelper;
import com.tallavik.android.core.ServerErrorException;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingItem
{
    public MarketingItem()
    {
    }

    /**
     * Each field is read in its own try block, so a missing or mistyped key only logs and leaves
     * that field at its default (null, 0 or false) while the others still load. The JSON keys
     * differ from the field names: id comes from "name", title from "description" and description
     * from "addition_description".
     */
    public MarketingItem(JSONObject jobj)
    {
        try
        {
            this.id = jobj.getString("name");
        }
        catch (JSONException e)
        {
            android.util.Log.e(TAG, Log.getStackTraceString(e));
            android.util.Log.e(TAG, e.getMessage());
        }

        try
        {
            this.title = jobj.getString("description");
        }
        catch (JSONException e)
        {
            android.util.Log.e(TAG, Log.getStackTraceString(e));
            android.util.Log.e(TAG, e.getMessage());
        }

        try
        {
            this.description = jobj.getString("addition_description");
        }
        catch (JSONException e)
        {
            android.util.Log.e(TAG, Log.getStackTraceString(e));
            android.util.Log.e(TAG, e.getMessage());
        }

        try
        {
            this.order = jobj.getInt("order");
        }
        catch (JSONException e)
        {
            android.util.Log.e(TAG, Log.getStackTraceString(e));
            android.util.Log.e(TAG, e.getMessage());
        }

        try
        {
            // Any positive integer counts as checked, so 1 or 2 give true and 0 or a negative
            // value gives false.
            this.checked = jobj.getInt("default_checked") > 0;
        }
        catch (JSONException e)
        {
            android.util.Log.e(TAG, Log.getStackTraceString(e));
            android.util.Log.e(TAG, e.getMessage());
        }
    }

    private static final String TAG = "MarketingItem";
    /**
     * Staging and live base addresses; ConfigurationHelper.serverAddress processes them before API
     * paths are appended.
     */
    private static final String synapseAppNameConfigTest = "https://emailpreference-staging.vendor.example";
    private static final String synapseAppNameConfigLive = "https://emailpreference.vendor.example";
    public String id;
    public String title;
    public String description;
    public int order;
    public boolean checked;

    /**
     * Posts the caller's body unchanged, using the logged-in JWT from CertAuthenticationModel. The
     * response is discarded, so true only means that jsonPost returned without throwing.
     */
    public static boolean saveNewsLetterSelection(Context context, JSONObject body) throws IOException, UnauthorizedException, WSException, UsageException
    {
        String jwtAccessToken = CertAuthenticationModel.getInstance().getLoggedInJWTToken();

        String uri = ConfigurationHelper.getInstance(context).serverAddress(ConfigurationHelper.getInstance(context).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")
                ? synapseAppNameConfigTest
                : synapseAppNameConfigLive);

        uri = uri.concat("/api/v1/newsletter/internal");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + jwtAccessToken);
        ApiRequestHelper.jsonPost(uri, HttpURLConnection.HTTP_OK, body, headers);

        return true;
    }

    /**
     * Declines by posting a body whose apps array holds one empty object, {"apps":[{}]}. Unlike
     * saveNewsLetterSelection, the token comes from the cached authentication model's
     * refreshAndGetAccessToken, which is where the login and refresh exceptions in the signature
     * come from.
     */
    public static boolean saveNewsLetterSelectionDecline(Context context) throws NotLoggedInException, InvalidRefreshTokenException, ServerErrorException, IOException, UnauthorizedException, WSException, UsageException
    {
        JSONObject jobj = new JSONObject();
        try
        {
            JSONObject appobj = new JSONObject();
            JSONArray jarray = new JSONArray();
            jarray.put(appobj);
            jobj.put("apps", jarray);
        }
        catch (JSONException e)
        {
            // Only logged; the body is then posted in whatever state it reached.
            android.util.Log.e(TAG, Log.getStackTraceString(e));
        }

        String accessToken = ModelCache.getInstance(context).getAuthenticationModel().refreshAndGetAccessToken();

        String uri = ConfigurationHelper.getInstance(context).serverAddress(ConfigurationHelper.getInstance(context).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")
                ? synapseAppNameConfigTest
                : synapseAppNameConfigLive);

        uri = uri.concat("/api/v1/newsletter/internal");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);
        ApiRequestHelper.jsonPost(uri, HttpURLConnection.HTTP_OK, jobj, headers);

        return true;
    }

    private static final String KEY_HAS_MARKETING_CONSENT = "KEY_HAS_MARKETING_CONSENT";

    /**
     * Returns null when nothing has been stored yet, so callers can tell "never recorded" from a
     * stored false.
     */
    public static Boolean hasBeenShownMarketingConsentCache(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CACHE_KEY_MARKETING", Context.MODE_PRIVATE);
        if (!sharedPreferences.contains(KEY_HAS_MARKETING_CONSENT))
        {
            return null;
        }

        return sharedPreferences.getBoolean(KEY_HAS_MARKETING_CONSENT, false);
    }

    public static void setMarketingHasBeenShown(Context context, boolean b)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CACHE_KEY_MARKETING", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is persisted when this returns, at the cost of
        // blocking the calling thread.
        sharedPreferences.edit().putBoolean(KEY_HAS_MARKETING_CONSENT, b).commit();
    }

    /**
     * A null or empty token falls back to the logged-in JWT.
     */
    public static boolean hasBeenShownMakertingConsent(Context context, String accessToken) throws IOException, UnauthorizedException, WSException, UsageException
    {
        String jwtAccessToken = accessToken;
        if (TextUtils.isEmpty(jwtAccessToken))
        {
            jwtAccessToken = CertAuthenticationModel.getInstance().getLoggedInJWTToken();
        }

        String uri = ConfigurationHelper.getInstance(context).serverAddress(ConfigurationHelper.getInstance(context).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")
                ? synapseAppNameConfigTest
                : synapseAppNameConfigLive);

        uri = uri.concat("/api/v1/user/newsletter_consent/");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + jwtAccessToken);
        // The cast assumes the endpoint answers with a JSON object; any other result type throws
        // ClassCastException here rather than reaching the try block.
        JSONObject json = (JSONObject) ApiRequestHelper.jsonGet(uri, HttpURLConnection.HTTP_OK, null, headers);

        try
        {
            boolean hasConsent = json.getBoolean("has_consent");
            // Only a true answer is cached. A false answer leaves any earlier cached value as it
            // is, so this method never resets a stored true.
            if (hasConsent)
            {
                context.getSharedPreferences("CACHE_KEY_MARKETING", Context.MODE_PRIVATE).edit().putBoolean(KEY_HAS_MARKETING_CONSENT, hasConsent).commit();
            }
            return hasConsent;
        }
        catch (JSONException e)
        {
            android.util.Log.e(TAG, Log.getStackTraceString(e));
            return false; // always show in case of exception
        }
    }

    /**
     * First asks for the list in the backend-friendly language, limited to 7 entries. If that call
     * throws WSException, it retries the plain appname endpoint without language or limit, and any
     * failure of that retry propagates. The logged-in JWT is used for both calls.
     */
    public static List<MarketingItem> getMarketingItems(Context context) throws WSException, UsageException, UnauthorizedException, IOException, JSONException
    {
        Object jobj;

        String jwtAccessToken = CertAuthenticationModel.getInstance().getLoggedInJWTToken();

        String uri = ConfigurationHelper.getInstance(context).serverAddress(ConfigurationHelper.getInstance(context).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")
                ? synapseAppNameConfigTest
                : synapseAppNameConfigLive);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + jwtAccessToken);

        String lang = RazerBackedStandardsSynapseHelper.getBackendFriendlyLanguage();
        String uriLang = uri + "/api/v1/appname/lang/" + lang + "/limit/7";
        try
        {
            jobj = ApiRequestHelper.jsonGet(uriLang, HttpURLConnection.HTTP_OK, null, headers);
        }
        catch (WSException e)
        {
            android.util.Log.e(TAG, Log.getStackTraceString(e));
            // uri still holds only the base address here, so the fallback path is appended to the
            // base and not to uriLang.
            uri = uri.concat("/api/v1/appname");
            jobj = ApiRequestHelper.jsonGet(uri, HttpURLConnection.HTTP_OK, null, headers);
        }

        // An array becomes one item per element, a single object becomes a one-item list, and any
        // other response leaves the result null, which callers must handle.
        List<MarketingItem> list = null;

        if (jobj instanceof JSONArray)
        {
            list = new ArrayList<>();
            JSONArray jarray = (JSONArray) jobj;
            for (int i = 0; i < jarray.length(); i++)
            {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole list instead of skipping that element.
                JSONObject item = jarray.getJSONObject(i);
                list.add(new MarketingItem(item));
            }
        }
        else if (jobj instanceof JSONObject)
        {
            list = new ArrayList<>();
            list.add(new MarketingItem((JSONObject) jobj));
        }

        return list;
    }
}
