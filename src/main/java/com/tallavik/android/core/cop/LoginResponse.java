/*
 * Holds the values of a login reply. Parse registers android.sax end-text listeners under the
 * root's User child, and each listener copies its element's text into a field when parsing reaches
 * that element's end. Fields whose element never appears stay null. The raw reply text is stored
 * separately through SetRawResponse.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class LoginResponse extends CopResponse
{
    private String m_serverId;
    private String m_token;
    private String m_registrationKey;
    private String m_OTPToken;
    /**
     * Unparsed reply text, set by LoginRequest.Execute just before parsing.
     */
    private String m_rawResponse;

    public String getOTPToken() {
        return m_OTPToken;
    }

  public String GetServerId()
    {
        return m_serverId;
    }

    public String GetToken()
    {
        return m_token;
    }

    public String GetRegistrationKey()
    {
        return m_registrationKey;
    }

    public String GetRawResponse() {
        return m_rawResponse;
    }

    public void SetRawResponse(String rawResponse) {
        m_rawResponse = rawResponse;
    }

    @Override
    protected void Parse(RootElement root)
    {
        // Only registration-key, ID, Token and OTPToken directly inside User under the root match.
        // A repeated element overwrites the earlier value.
        Element user = root.getChild("User");

        Element registrationKey = user.getChild("registration-key");
        registrationKey.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                m_registrationKey = body;
            }
        });

        Element id = user.getChild("ID");
        id.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                m_serverId = body;
            }
        });

        Element token = user.getChild("Token");
        token.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                m_token = body;
            }
        });
        Element otpToken = user.getChild("OTPToken");
        otpToken.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                m_OTPToken = body;
            }
        });
    }
}
