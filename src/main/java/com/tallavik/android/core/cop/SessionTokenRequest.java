/*
 * Requests a session token for a user ID and access token from version 5 or 7 of the token/get
 * endpoint, and parses the reply as a LoginResponse. The constructor picks the service code and
 * the URL path. Execute posts the body, keeps the raw text for GetRawResponse and parses it.
 * Unlike the other COP requests here, I/O failures reach the caller instead of becoming false.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class SessionTokenRequest extends CopRequest {


    public SessionTokenRequest(String uuid, String accessToken, int api, String oData) {

        String serviceCode = oData;
        // A null or empty oData falls back to the SDK service code padded to four digits, so 7
        // becomes 0007. Any other value is sent as given, without padding or Sanitize.
        if (oData == null || oData.isEmpty())
        {
            // use the default service code from the SDK
            serviceCode = String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode());
        }

        StringBuilder s = new StringBuilder();

        s.append("<COP>\n");
        s.append("  <User>\n");
        s.append("    <ID>").append(Sanitize(uuid)).append("</ID>\n");
        s.append("    <access-token>").append(Sanitize(accessToken)).append("</access-token>\n");

        s.append("  </User>\n");
        s.append("  <ServiceCode>")
                .append(serviceCode)
                .append("</ServiceCode>\n" +
                        "</COP>\n");

        m_request = s.toString();
        m_response = new LoginResponse();

        // The api number must be 5 or 7. Any other value leaves m_url null, and GetUrl's concat
        // then throws NullPointerException.
        switch (api)
        {
            case 5:
                m_url = "/5/token/get";
                break;
            case 7:
                m_url = "/7/token/get";
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean Execute() throws IOException {
        try {
            // Stored before parsing, so GetRawResponse still has the reply text when Parse throws.
            m_rawResponse = ExecuteRequest();
            m_response.Parse(m_rawResponse);
            return m_response.IsSucces();
        } catch (IOException ioe){
            throw ioe;
        }catch (Exception exception) {
            Logger.e("TokenRequest", "Execute failed", exception);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public LoginResponse GetResponse() {
        return m_response;
    }

    public String GetRawResponse() {
        return m_rawResponse;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String GetUrl() {
        return URL.concat(m_url);
    }

    private LoginResponse m_response;
    private String m_rawResponse;
    private String m_url;

}
