/*
 * Sends a COP logout for the given user to the version 7 login delete path. The constructor embeds
 * the user's ID, token and four-digit service code. Execute sends the body, parses the reply into
 * a plain CopResponse and returns its success flag.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class LogoutRequest extends CopRequest
{
    CopResponse m_response;

    public LogoutRequest(IRazerUser currentUser)
    {
        final StringBuilder requestBuilder = new StringBuilder();

        requestBuilder.append("<COP>\n")
                .append("  <User>\n")
                .append("    <ID>")
                .append(currentUser.GetId())
                .append("</ID>\n")
                .append("    <Token>")
                .append(currentUser.GetToken())
                .append("</Token>\n")
                .append("  </User>\n")
                .append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n")
                .append("</COP>\n");

        m_request = requestBuilder.toString();
        m_response = new CopResponse();
    }

    @Override
    protected String GetUrl()
    {
        return URL + "/7/login/delete";
    }

    /**
     * Every exception, I/O failures included, is logged and turned into false, so the caller
     * cannot tell a network error from a refused logout.
     */
    public boolean Execute()
    {
        boolean result;

        try
        {
            String resultStr = ExecuteRequest();

            m_response.Parse(resultStr);
            result = m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("LogoutRequest", "Execute failed", e);
            result = false;
        }

        return result;
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }
}
