/*
 * Requests a password reset by email. The constructor builds a recovery element holding the
 * sanitized address, the fixed method RESET_LINK_PRIMARY and the service code, and Execute sends
 * it to the version 7 recovery path. The reply is kept both raw and parsed, and Execute returns
 * its success flag.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class PasswordResetRequest extends CopRequest
{
    private PasswordResetResponse m_response;
    private String m_url;
    private String m_rawResponse;

    public PasswordResetRequest(String email)
    {
        final StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("<COP>\n")
                .append("  <recovery>\n")
                .append("    <email>")
                .append(super.Sanitize(email))
                .append("</email>\n")
                .append("    <method>")
                .append(super.Sanitize("RESET_LINK_PRIMARY"))
                .append("</method>\n")
                .append("  </recovery>\n")
                .append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n")
                .append("</COP>\n");

        m_request = requestBuilder.toString();
        m_response = new PasswordResetResponse();

        m_url = "/7/recovery/get";
    }

    @Override
    protected String GetUrl()
    {
        return URL + m_url;
    }

    public boolean Execute()
    {
        boolean result;

        try
        {
            // The raw reply is saved before parsing, so GetRawResponse returns it even when Parse
            // throws. It stays null if ExecuteRequest itself fails.
            m_rawResponse = ExecuteRequest();
            m_response.Parse(m_rawResponse);
            result = m_response.IsSucces();
        }
        catch (Exception e)
        {
            // Any exception is logged and mapped to false.
            Logger.e("LoginRequest", "Execute failed", e);
            result = false;
        }

        return result;
    }

    public PasswordResetResponse GetResponse()
    {
        return m_response;
    }

    public String GetRawResponse() {
        return m_rawResponse;
    }
}
