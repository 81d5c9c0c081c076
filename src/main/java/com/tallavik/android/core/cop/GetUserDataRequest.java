/*
 * Fetches the user's account data: the constructor builds a COP body with the user id, token and
 * zero-padded service code, Execute posts it to the /5/user/get endpoint and parses the reply into
 * a GetUserDataResponse, and GetResponse returns it.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class GetUserDataRequest extends CopRequest {

    GetUserDataResponse m_response;

    public GetUserDataRequest(IRazerUser user) {

        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + user.GetId() + "</ID>\n" +
                "    <Token>" + user.GetToken() + "</Token>\n" +
                "  </User>\n" +
                "  <ServiceCode>" + String.format(Locale.ENGLISH,"%04d",SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        // Created up front so GetResponse never returns null, even before Execute.
        m_response = new GetUserDataResponse();
    }


    /* (non-Javadoc)
     * @see com.tallavik.android.core.cop.CopRequest#GetUrl()
     */
    @Override
    protected String GetUrl() {

        return URL + "/5/user/get";
    }


    public boolean Execute() throws IOException {

        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            return m_response.IsSucces();
        } catch(IOException e){
            // Network errors propagate to the caller; other failures, such as a malformed reply,
            // are logged and give false.
            throw e;
        } catch(Exception e) {
            Logger.e ("GetUserDataRequest", "Execute failed", e);
            return false;
        }
    }


    public GetUserDataResponse GetResponse() {
        return m_response;
    }

}
