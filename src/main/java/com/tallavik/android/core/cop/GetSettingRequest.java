/*
 * Requests one stored setting by name and path: the constructor builds a COP body with the user
 * credentials, the setting's name and path, the SDK project name as product and the service code,
 * Execute posts it and parses the reply into a GetSettingResponse, and GetResponse returns it.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class GetSettingRequest extends CopRequest{

    private GetSettingResponse m_response;

    public GetSettingRequest(IRazerUser user, String path, String name) {

        SynapseSDK sdk = SynapseSDK.GetInstance();

        // Data and product Version are sent as empty elements; name, path and project name go
        // through Sanitize before insertion, and the service code is zero-padded, so 12 becomes
        // 0012.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + user.GetId() + "</ID>\n" +
                "    <Token>" + user.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <Setting>\n" +
                "    <Name>" + Sanitize(name) + "</Name>\n" +
                "    <Path>" + Sanitize(path) + "</Path>\n" +
                "    <Data></Data>\n" +
                "  </Setting>\n" +
                "  <Product>\n" +
                "    <Name>" + Sanitize(sdk.GetProjectName()) + "</Name>\n" +
                "    <Version></Version>\n" +
                "  </Product>\n" +
                "  <ServiceCode>" + String.format(Locale.ENGLISH,"%04d",SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";


        m_response = new GetSettingResponse();
    }


    /* (non-Javadoc)
     * @see com.tallavik.android.core.cop.CopRequest#GetUrl()
     */
    @Override
    protected  String GetUrl() {
        return URL + "/1/setting/get";
    }


    public boolean Execute() {

        try {

            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            return m_response.IsSucces();
        } catch(Exception e) {
            // Any failure, network errors included, is logged and returned as false.
            Logger.e ("GetSettingRequest", "Execute failed", e);
            return false;
        }
    }


    public GetSettingResponse GetResponse() {
        return m_response;
    }

}
