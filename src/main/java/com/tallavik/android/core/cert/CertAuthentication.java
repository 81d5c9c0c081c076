/*
 * Builds JSON request bodies for a certificate endpoint and sends them through ApiRequestHelper to
 * the chosen base URL plus "/cert". updateCert sends a PUT with a JWT credential. login sends a
 * POST with a credential whose auth_type comes from which inputs are non-empty, and turns some
 * unauthorized responses into 2FA, terms-of-service or SMS-limit exceptions. tokenLogin and
 * anonLogin fill fixed arguments and delegate to login. A single static instance is created by
 * initialize; getInstance throws until initialize has run, and each later initialize replaces the
 * instance.
 */
package com.tallavik.android.core.cert;

import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.TFAFailed;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertAuthentication
{
    private String url;
    /**
     * Sent as service_code in every request; stays empty only when the package-private constructor
     * is used without initialize.
     */
    private String mserviceCode = "";

    /**
     * Both defaults are the same value, and initialize replaces either one only when given a
     * non-null URL. Changing these statics later does not affect an instance that already copied
     * its url.
     */
    public static String URL_STAGING = "https://cert.example";
    public static String URL_PRODUCTION = "https://cert.example";
    private boolean isStaging;
    private static CertAuthentication instance;

    public static CertAuthentication getInstance()
    {
        if (instance != null)
            return instance;
        else
            throw new RuntimeException("Please call initialize");
    }

    /**
     * Copies whichever static URL is current at construction time into url, so later changes to
     * the statics are not seen by this instance.
     */
    CertAuthentication(boolean staging)
    {
        isStaging = staging;

        if (staging)
            url = URL_STAGING;
        else
            url = URL_PRODUCTION;
    }

    /**
     * serviceCode must be non-null, because its length is read without a check.
     */
    public static void initialize(boolean isStaging, String prodURL, String stagingURL, String serviceCode)
    {
        // the URLs have to be set before the instance picks one of them
        if (prodURL != null)
            URL_PRODUCTION = prodURL;

        if (stagingURL != null)
            URL_STAGING = stagingURL;

        instance = new CertAuthentication(isStaging);

        // Pads with a single zero only when the code is shorter than four characters: "7" becomes
        // "07", "123" becomes "0123", and "12345" stays as it is.
        if (serviceCode.length() < 4)
            instance.mserviceCode = "0" + serviceCode;
        else
            instance.mserviceCode = serviceCode;
    }

    /**
     * Returns the raw response body from rawPut, which is called with 200 as its status argument.
     * The payload holds exp, a fixed SHA-256 digest and, when any are requested, endorsements.
     */
    public String updateCert(String oauthToken, long validity, boolean endorseAccountStatus, boolean endorseRazerId, boolean endorsePhoneNumber , String[] optionalEndorsement) throws UsageException, WSException, UnauthorizedException, IOException
    {
        // Only null is rejected here; an empty token is still sent.
        if (oauthToken == null)
            throw new UsageException("jwt == null");
        JSONObject jobjRoot = new JSONObject();
        JSONObject jobjCredential = new JSONObject();
        JSONObject jobjPayload = new JSONObject();
        try
        {
            jobjCredential.put("auth_type", "jwt");
            jobjCredential.put("service_code", mserviceCode);
            jobjCredential.put("token",oauthToken);

            jobjPayload.put("exp", validity);
            jobjPayload.put("digest","SHA-256");

            jobjRoot.put("credential",jobjCredential);
            jobjRoot.put("payload",jobjPayload);
            // Endorsements are added in a fixed order: the three flag endorsements in parameter
            // order, then the optional strings in array order, with duplicates kept. For example,
            // true/false/true with {"x"} gives ["account_status","phoneno","x"].
            JSONArray jsonArrayEndorsements = new JSONArray();
            if(endorseAccountStatus)
            {
                jsonArrayEndorsements.put("account_status");
            }
            if(endorseRazerId)
            {
                jsonArrayEndorsements.put("razerid");
            }
            if(endorsePhoneNumber)
            {
                jsonArrayEndorsements.put("phoneno");
            }
            if(optionalEndorsement != null && optionalEndorsement.length > 0)
            {
                for (String optionalEndorsementString : optionalEndorsement)
                {
                    jsonArrayEndorsements.put(optionalEndorsementString);
                }
            }
            // An empty array is left out entirely, so the payload then has no endorsements key.
            if(jsonArrayEndorsements.length() > 0)
            {
                jobjPayload.put("endorsements",jsonArrayEndorsements);
            }
        }catch (JSONException ex)
        {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
        }
        String respData = ApiRequestHelper.rawPut(url + "/cert", 200, jobjRoot);
        return respData;
    }

    /**
     * Passes an empty email and password and null read and consent tokens, so auth_type is "cop"
     * when uuid is non-empty, "token" otherwise, and "guest" if oauthToken is empty as well.
     */
    public String tokenLogin(String oauthToken, String uuid, String csr, long validity, boolean endorseAccountStatus, boolean endorseRazerId, boolean endorsePhoneNumber, String[] optionalEndorsement) throws WSException, UsageException, UnauthorizedException, IOException, Requires2FaException, RequiresTOSException, TFAFailed
    {
        return login("", "", oauthToken, uuid, csr, validity, endorseAccountStatus, endorseRazerId, endorsePhoneNumber, optionalEndorsement, null, null);
    }

    public String login(String email, String password, String oauthToken, String uuid, String csr, long validity, boolean endorseAccountStatus, boolean endorseRazerId, boolean endorsePhoneNumber, String[] optionalEndorsement, String readToken, String consentToken) throws WSException, UsageException, UnauthorizedException, IOException, Requires2FaException, RequiresTOSException, TFAFailed
    {
        // Only csr is checked, even though the exception message also mentions email and token.
        if (csr == null)
            throw new UsageException("csr == null || (email == null && token == null)");
        JSONObject jobjRoot = new JSONObject();
        JSONObject jobjCredential = new JSONObject();
        JSONObject jobjPayload = new JSONObject();
        try
        {
            // The braceless if covers only the "email" auth_type. read_token and consent_token are
            // added whenever they are non-empty, whatever the email is.
            if (!TextUtils.isEmpty(email))
                jobjCredential.put("auth_type", "email");
                if (!TextUtils.isEmpty(readToken)) {
                    jobjCredential.put("read_token", readToken);
                }
                if (!TextUtils.isEmpty(consentToken)) {
                    jobjCredential.put("consent_token", consentToken);
                }

            // Later puts overwrite auth_type. With email "a@b", token "t" and an empty uuid the
            // result is "token", not "email"; "guest" applies only when both email and token are
            // empty.
            if (!TextUtils.isEmpty(oauthToken))
                if (!TextUtils.isEmpty(uuid))
                {
                    jobjCredential.put("auth_type", "cop");
                    jobjCredential.put("uuid", uuid);
                }
                else
                {
                    jobjCredential.put("auth_type", "token");
                }
            if (TextUtils.isEmpty(oauthToken) && TextUtils.isEmpty(email))
                jobjCredential.put("auth_type", "guest");

            // email, token and password are each included whenever non-empty, whatever auth_type
            // was chosen.
            if (!TextUtils.isEmpty(email))
                jobjCredential.put("email", email);
            if (!TextUtils.isEmpty(oauthToken))
                jobjCredential.put("token", oauthToken);
            if (!TextUtils.isEmpty(password))
                jobjCredential.put("password", password);

            jobjCredential.put("service_code", mserviceCode);

            jobjRoot.put("credential",jobjCredential);

            jobjPayload.put("csr", csr);
            jobjPayload.put("exp", validity);
            jobjPayload.put("digest","SHA-256");

            JSONArray jsonArrayEndorsements = new JSONArray();
            if(endorseAccountStatus)
            {
                jsonArrayEndorsements.put("account_status");
            }
            if(endorseRazerId)
            {
                jsonArrayEndorsements.put("razerid");
            }
            if(endorsePhoneNumber)
            {
                jsonArrayEndorsements.put("phoneno");
            }

            if(optionalEndorsement != null && optionalEndorsement.length > 0)
            {
                for (String optionalEndorsementString : optionalEndorsement)
                {
                    jsonArrayEndorsements.put(optionalEndorsementString);
                }
            }
            if(jsonArrayEndorsements.length() > 0)
            {
                jobjPayload.put("endorsements",jsonArrayEndorsements);
            }

            jobjRoot.put("payload",jobjPayload);

        }catch (JSONException ex)
        {
            Log.e("exceptionCaught","exception:"+ ex.getMessage());
        }

        try {
            String respData = ApiRequestHelper.rawPost(url + "/cert", 200, jobjRoot,null);
            return respData;
        }
        catch (UnauthorizedException e) { //for 2FA
            String message = e.getMessage();
            if (message == null)
                throw e;
            String msgLower = message.toLowerCase();
            if (msgLower.contains("maximum allowed sms already sent"))
                throw new TFAFailed();
            if (msgLower.contains("tfa") || msgLower.contains("auth-opts"))
            {
                throw new Requires2FaException(e.getMessage(), email);
            }
            else if (msgLower.contains("consent required"))
            {
                throw new RequiresTOSException(message);
            }
            else
                throw e;
        }
    }

    /**
     * Uses guest credentials with only the second endorsement flag set. The 2FA, TOS and TFAFailed
     * exceptions are logged and lead to a null return, while the other declared exceptions still
     * propagate.
     */
    public String anonLogin(String csr, long validity) throws IOException, UsageException, UnauthorizedException, WSException
    {
        try {
            return login("", "", "", null, csr, validity, false, true, false, null, null, null);
        } catch (Requires2FaException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        } catch (RequiresTOSException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        } catch (TFAFailed e) {
            e.printStackTrace();
        }
        return null;
    }
}
