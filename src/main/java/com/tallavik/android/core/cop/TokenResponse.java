/*
 * Interprets a token endpoint reply. Parse first reads the body as JSON. An "error" member marks
 * failure and is mapped to one of the ERR_ codes, and its description and URI are kept. Any other
 * JSON object becomes the Token. A body that is not JSON is handed to CopResponse, and the result
 * is available through GetCopError. Callers read IsSuccess after Parse to choose between GetToken
 * and the error getters.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;

import com.tallavik.android.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse{
    private static final String TAG = TokenResponse.class.getSimpleName();

    private static final String KEY_ERR = "error";
    private static final String KEY_ERR_DESC = "error_description";
    private static final String KEY_ERR_URI = "error_uri";

    /**
     * Codes 0 to 7 pair with the KEY_ strings below. An error string outside that set leaves
     * m_ErrorCode untouched, so on a fresh object it reads 0, the same value as ERR_REQUEST.
     */
    public static final int ERR_REQUEST = 0;
    public static final int ERR_GRANT = 1;
    public static final int ERR_UNAUTHORIZED = 2;
    public static final int ERR_ACCESS = 3;
    public static final int ERR_UNSUPP_RESPONSE = 4;
    public static final int ERR_SCOPE = 5;
    public static final int ERR_SERVER = 6;
    public static final int ERR_TEMP_UNAVAILABLE = 7;

    private static final String KEY_REQUEST = "invalid_request";
    private static final String KEY_GRANT = "invalid_grant";
    private static final String KEY_UNAUTHORIZED = "unauthorized_client";
    private static final String KEY_ACCESS = "access_denied";
    private static final String KEY_UNSUPP_RESPONSE = "unsupported_response_type";
    private static final String KEY_SCOPE = "invalid_scope";
    private static final String KEY_SERVER = "server_error";
    private static final String KEY_TEMP_UNAVAILABLE = "temporarily_unavailable";

    private Token m_token;
    private String m_Error;
    private String m_ErrorDescription;
    private String m_ErrorUri;
    private int m_ErrorCode;
    private CopResponse m_copError;

    public Token GetToken() {

        return m_token;
    }

    public String GetError() {

        return m_Error;
    }

    /**
     * TokenRequest calls this to overwrite the parsed error string with the full raw reply.
     */
    public void SetError(String error) {
        m_Error = error;
    }

    public CopResponse GetCopError(){
        return m_copError;
    }

    public String GetErrorDescription() {
        return m_ErrorDescription;
    }

    public String GetErrorUri() {
        return m_ErrorUri;
    }

    public int GetErrorCode() {
        return m_ErrorCode;
    }

    /**
     * Null or empty data is only logged: no field changes and IsSuccess keeps its earlier value,
     * which is false on a fresh object.
     */
    protected void Parse(String data) throws JSONException {

        if (!TextUtils.isEmpty(data)) {

            JSONObject jsObj;
            try {
                jsObj = new JSONObject(data);
            } catch (JSONException ex){
                // not JSON: try to read it as a COP response
                m_copError = new CopResponse();
                m_copError.Parse(data);
                // When the COP parse does report success, no field here is set. For example, a
                // non-JSON body accepted by CopResponse still leaves IsSuccess false on a fresh
                // object.
                if (!m_copError.IsSucces()){
                    isSuccess = false;
                    return;
                }
                jsObj = null;
            }

            if (jsObj != null){
                if (jsObj.has(KEY_ERR)) {
                    m_Error = jsObj.optString(KEY_ERR);
                    m_ErrorDescription = jsObj.optString(KEY_ERR_DESC);
                    m_ErrorUri = jsObj.optString(KEY_ERR_URI);

                    // m_Error is non-null here because the key is known to exist. Matching is
                    // exact and case-sensitive.
                    switch (m_Error) {
                        case KEY_REQUEST:
                            m_ErrorCode = ERR_REQUEST;
                            break;
                        case KEY_GRANT:
                            m_ErrorCode = ERR_GRANT;
                            break;
                        case KEY_UNAUTHORIZED:
                            m_ErrorCode = ERR_UNAUTHORIZED;
                            break;
                        case KEY_ACCESS:
                            m_ErrorCode = ERR_ACCESS;
                            break;
                        case KEY_UNSUPP_RESPONSE:
                            m_ErrorCode = ERR_UNSUPP_RESPONSE;
                            break;
                        case KEY_SCOPE:
                            m_ErrorCode = ERR_SCOPE;
                            break;
                        case KEY_SERVER:
                            m_ErrorCode = ERR_SERVER;
                            break;
                        case KEY_TEMP_UNAVAILABLE:
                            m_ErrorCode = ERR_TEMP_UNAVAILABLE;
                            break;
                    }
                    // Any "error" member means failure, whether or not its value matched a known
                    // code.
                    isSuccess = false;
                } else {
                    // The whole object, not a nested member, is given to Token.
                    m_token = new Token(jsObj);
                    isSuccess = true;
                }
            }
        } else {
            Logger.e(TAG, "Token is null or empty");
        }
    }

    /**
     * Defaults to false and is only set by Parse.
     */
    private boolean isSuccess;
    public boolean IsSuccess() {
        return isSuccess;
    }
}
