/*
 * Requests one named setting at a path for the signed-in user from the settingslist/get endpoint
 * and parses the reply into Setting objects. The body carries the user's ID and token, the
 * sanitized setting name and path with an empty Data element, the SDK project name as product with
 * an empty version, and the service code. The constructor builds the body and an empty
 * SettingListResponse. Execute must run before GetResponse holds any settings.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class SettingListRequest extends CopRequest {
    /**
     * Constructor
     *
     * @param me The current logged in user
     * @param settingPath The setting path
     * @param settingName The setting name
     */
    public SettingListRequest(IRazerUser me, String settingPath, String settingName) {
        // The SDK singleton supplies the product name, which goes through Sanitize like the
        // setting name and path.
        SynapseSDK synapseInfo = SynapseSDK.GetInstance();

        StringBuilder s = new StringBuilder();

        s.append("<COP>\n");
        s.append("  <User>\n");
        s.append("    <ID>").append(me.GetId()).append("</ID>\n");
        s.append("    <Token>").append(me.GetToken()).append("</Token>\n");
        s.append("  </User>\n");
        s.append("  <Setting>\n");
        s.append("    <Name>").append(Sanitize(settingName)).append("</Name>\n");
        s.append("    <Path>").append(Sanitize(settingPath)).append("</Path>\n");
        // Data is sent empty; in the reply, the Data text is parsed into each Setting's DataUrl.
        s.append("    <Data></Data>\n");
        s.append("  </Setting>\n");
        s.append("  <Product>\n");
        s.append("    <Name>").append(Sanitize(synapseInfo.GetProjectName())).append("</Name>\n");
        s.append("    <Version></Version>\n");
        s.append("  </Product>\n");
        // Zero padding to four digits sends service code 123 as 0123.
        s.append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n" +
                        "</COP>\n");

        m_request = s.toString();
        m_response = new SettingListResponse();
    }

    /**
     * {@inheritDoc}
     */
    public boolean Execute() {
        // Any exception, from the network or the parse, is logged and returns false.
        try {
            String responseString = ExecuteRequest();
            m_response.Parse(responseString);
            return m_response.IsSucces();
        } catch (Exception exception) {
            Logger.e("SettingListRequest", "Execute failed", exception);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public SettingListResponse GetResponse() {
        return m_response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String GetUrl() {
        return URL.concat("/1/settingslist/get");
    }

    private SettingListResponse m_response;
}
