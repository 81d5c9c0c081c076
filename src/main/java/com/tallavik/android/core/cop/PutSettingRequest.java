/*
 * Uploads one named setting for the current user to the version 1 setting put path. The
 * constructor builds a body with the user's credentials, a Setting element and a Product element.
 * Execute sends it, parses the reply into a plain CopResponse and returns its success flag.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class PutSettingRequest extends CopRequest
{
    private CopResponse m_response;

    public PutSettingRequest(IRazerUser currentUser, String projectName, String type, String setting)
    {
        // The SDK singleton supplies the product name here, and it is read again below for the
        // service code.
        SynapseSDK sdk = SynapseSDK.GetInstance();
        final StringBuilder requestBuilder = new StringBuilder();
        // Name, Path and the product Name go through Sanitize, while the setting payload is
        // inserted exactly as given. Encoding is fixed at 1 and Version is sent empty.
        requestBuilder.append("<COP>\n")
                .append("  <User>\n")
                .append("    <ID>")
                .append(currentUser.GetId())
                .append("</ID>\n")
                .append("    <Token>")
                .append(currentUser.GetToken())
                .append("</Token>\n")
                .append("  </User>\n")
                .append("  <Setting>\n")
                .append("    <Name>")
                .append(super.Sanitize(type))
                .append("</Name>\n")
                .append("    <Path>")
                .append(super.Sanitize(projectName))
                .append("</Path>\n")
                .append("    <Data>")
                .append(setting)
                .append("</Data>\n")
                .append("    <Encoding>1</Encoding>\n")
                .append("  </Setting>\n")
                .append("  <Product>\n")
                .append("    <Name>")
                .append(super.Sanitize(sdk.GetProjectName()))
                .append("</Name>\n")
                .append("    <Version></Version>\n")
                .append("  </Product>\n")
                .append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n")
                .append("</COP>\n");

        m_request = requestBuilder.toString();
        m_response = new CopResponse();
    }

    /**
     * Any exception, network failures included, is logged and turned into false.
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
            Logger.e("PutSettingRequest", "Execute failed", e);
            result = false;
        }

        return result;
    }

    @Override
    protected String GetUrl()
    {
        return URL + "/1/setting/put";
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }
}
