/*
 * Sends a password change: the constructor builds COP XML with the user credentials, the old
 * password and two new password fields, and Execute posts it and parses the reply into a plain
 * CopResponse. The result is true only when the reply lists no error codes.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class ChangePasswordRequest extends CopRequest
{
    private CopResponse m_response;

    public ChangePasswordRequest(String uuid, String oauthToken, String oldPassword, String newPassword1, String newPassword2)
    {
        StringBuilder builder = new StringBuilder("<COP>\n");
        builder.append("  <User>\n");
        // uuid and token are appended as given, while the three passwords go through Sanitize, so
        // only the passwords have &, < and > escaped.
        builder.append("    <ID>").append(uuid).append("</ID>\n");
        builder.append("    <Token>").append(oauthToken).append("</Token>\n");
        builder.append("    <Password>").append(Sanitize(oldPassword)).append("</Password>\n");
        builder.append("    <Password1>").append(Sanitize(newPassword1)).append("</Password1>\n");
        builder.append("    <Password2>").append(Sanitize(newPassword2)).append("</Password2>\n");
        builder.append("  </User>\n");
        builder.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        builder.append("</COP>\n");

        m_request = builder.toString();
        m_response = new CopResponse();
    }

    /**
     * Every exception, including network ones, is logged and mapped to false.
     */
    public boolean Execute()
    {
        try
        {
            String response = ExecuteRequest();
            m_response.Parse(response);
            return m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("ChangePasswordRequest", "Execute failed", e);
            return false;
        }
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        // Endpoint path appended to the shared static base URL.
        return URL.concat("/1/user/post");
    }
}
