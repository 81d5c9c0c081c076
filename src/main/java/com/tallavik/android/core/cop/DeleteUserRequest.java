/*
 * Asks the COP service to delete a user account, confirming with the password as well as the
 * token; construction builds the XML body and an empty response, Execute posts and parses it, and
 * GetResponse returns that response.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class DeleteUserRequest extends CopRequest{

    private CopResponse m_response;

    public DeleteUserRequest(IRazerUser user, String password)
    {
        // The password goes through Sanitize before insertion; the service code is zero-padded to
        // four digits, so 42 is sent as 0042.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>"+user.GetId()+ "</ID>\n" +
                "    <Password>"+Sanitize(password)+ "</Password>\n" +
                "    <Token>"+user.GetToken()+ "</Token>\n" +
                "  </User>\n" +
                "  <ServiceCode>" + String.format(Locale.ENGLISH,"%04d",SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new CopResponse();
    }


    /* (non-Javadoc)
     * @see com.tallavik.android.core.cop.CopRequest#GetUrl()
     */
    @Override
    protected String GetUrl() {

        return URL + "/7/account/delete";
    }


    public boolean Execute() throws IOException {

        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            return m_response.IsSucces();
        } catch(IOException e){
            // Network errors propagate; anything else is logged and gives false.
            throw e;
        } catch(Exception e) {
            Logger.e ("DeleteUserProfileRequest", "Execute failed", e);
            return false;
        }
    }


    public CopResponse GetResponse() {
        return m_response;
    }

}
