/*
 * Asks the COP service to delete one profile of a user: the constructor builds the XML body and an
 * empty response, Execute posts and parses it, and GetResponse exposes the result.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class DeleteUserProfileRequest extends CopRequest{

    private CopResponse m_response;

    public DeleteUserProfileRequest(IRazerUser user, String profileType)
    {
        // The profile type becomes the name of an empty element inside User; the service code is
        // zero-padded, so 7 is sent as 0007.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>"+user.GetId()+ "</ID>\n" +
                "    <Token>"+user.GetToken()+ "</Token>\n" +
                "    <"+Sanitize(profileType)+ "/>\n" +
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
        return URL + "/1/user/delete";
    }


    public boolean Execute() throws IOException {

        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            return m_response.IsSucces();
        } catch(IOException e){
            // I/O failures reach the caller, while any other failure is logged and reported as
            // false.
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
