/*
 * Fetches the license code for one app: the constructor builds a COP body listing the user and a
 * single AppID, Execute posts it and parses the reply into a GetLicenseCodeResponse, and
 * GetResponse returns that object with its per-app results.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class GetLicenseCodeRequest extends CopRequest {

    GetLicenseCodeResponse m_response;

    public GetLicenseCodeRequest(IRazerUser user, String appId) {

        // The service code is zero-padded, so 5 is sent as 0005.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + user.GetId() + "</ID>\n" +
                "    <Token>" + user.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <AppList>\n" +
                "  \t<App>\n" +
                "    \t<AppID>" + Sanitize(appId) + "</AppID>\n" +
                "  \t</App>\n" +
                "  </AppList>\n" +
                "  <ServiceCode>" + String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new GetLicenseCodeResponse();
    }


    /* (non-Javadoc)
     * @see com.tallavik.android.core.cop.CopRequest#GetUrl()
     */
    @Override
    protected String GetUrl() {

        return URL + "/1/license/get";
    }


    public boolean Execute() {

        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            return m_response.IsSucces();
        } catch (Exception e) {
            Logger.e("GetUserDataRequest", "Execute failed", e);
            return false;
        }
    }


    public GetLicenseCodeResponse GetResponse() {
        return m_response;
    }
}
