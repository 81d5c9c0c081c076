/*
 * Deletes a stored setting: the constructor builds COP XML holding the user's id and token, the
 * setting name and path with an empty Data element, and the project name. Execute posts it to the
 * setting delete endpoint and parses the reply into a plain CopResponse. The result is true only
 * when the reply lists no error codes.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class DeleteSettingRequest extends CopRequest
{
    private CopResponse m_response;

    public DeleteSettingRequest(IRazerUser user, String path, String name)
    {
        SynapseSDK synapseSDK = SynapseSDK.GetInstance();
        StringBuilder sb = new StringBuilder("<COP>\n");
        sb.append("  <User>\n");
        // Id and token are appended as returned by the user object, without escaping, while the
        // name, path and project name go through Sanitize.
        sb.append("    <ID>").append(user.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <Setting>\n");
        sb.append("    <Name>").append(Sanitize(name)).append("</Name>\n");
        sb.append("    <Path>").append(Sanitize(path)).append("</Path>\n");
        // Data and the product Version are sent as empty elements.
        sb.append("    <Data></Data>\n");
        sb.append("  </Setting>\n");
        sb.append("  <Product>\n");
        sb.append("    <Name>").append(Sanitize(synapseSDK.GetProjectName())).append("</Name>\n");
        sb.append("    <Version></Version>\n");
        sb.append("  </Product>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");

        m_request = sb.toString();
        m_response = new CopResponse();
    }

    /**
     * Any exception is logged and reported as false, so a network failure looks the same as a
     * refused delete.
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
            Logger.e("GetSettingRequest", "Execute failed", e);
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
        return URL.concat("/1/setting/delete");
    }
}
