/*
 * Posts a verification key together with an email address or phone number to the
 * loginverification/post endpoint. The constructor checks the login type and builds the XML body
 * and a plain CopResponse. Execute then posts the body and returns only the success flag.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.LoginType;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class SendVerificationRequest extends CopRequest {
    /**
     * Constructor
     *
     * @param verificationKey The verification key
     * @param loginId The email address or phone number
     * @param loginType Whether loginId is an email or a phone
     */
    public SendVerificationRequest(String verificationKey, String loginId, LoginType loginType) {
        String loginIdTag;

        // Only Email and Phone are accepted. Any other type, including null, throws before a body
        // is built.
        if (loginType == LoginType.Email) {
            loginIdTag = "email";
        } else if (loginType == LoginType.Phone) {
            loginIdTag = "phone";
        } else {
            throw new IllegalArgumentException("Invalid login type");
        }

        StringBuilder s = new StringBuilder();
        s.append("<COP>\n");
        s.append("  <User>\n");
        // Both child elements come from BuildTag, so the key and the login ID go through one
        // helper rather than the direct appends the other COP requests use.
        s.append("    ").append(BuildTag("verification-key", verificationKey));
        s.append("    ").append(BuildTag(loginIdTag, loginId));
        s.append("  </User>\n");
        s.append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n" +
                        "</COP>\n");

        m_request = s.toString();
        m_response = new CopResponse();
    }

    /**
     * {@inheritDoc}
     */
    public boolean Execute() {
        // All exceptions are logged and give false, so this result alone does not tell a network
        // failure from a rejected request.
        try {
            String responseString = ExecuteRequest();
            m_response.Parse(responseString);
            return m_response.IsSucces();
        } catch (Exception exception) {
            Logger.e("SendVerificationRequest", "Execute failed", exception);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public CopResponse GetResponse() {
        return m_response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String GetUrl() {
        return URL.concat("/5/loginverification/post");
    }

    private CopResponse m_response;
}
