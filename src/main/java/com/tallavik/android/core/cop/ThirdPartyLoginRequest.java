/*
 * Logs in by exchanging a third-party code in a GET request whose path and query carry every
 * parameter, and keeps both the parsed LoginResponse and the raw reply text.
 */
package com.tallavik.android.core.cop;

import java.io.IOException;

public class ThirdPartyLoginRequest extends CopRequest {

    private String m_url;
    private LoginResponse m_response;
    private String m_rawResponse;

    public ThirdPartyLoginRequest(String version, String code, String thirdPartyName, String returnToken, String model){
        // String.format inserts each argument into the path and query as given, with no URL
        // encoding.
        m_url = String.format("/razerapi/%s/thirdpartycode/%s.xml?thirdparty_name=%s&return_token=%s&app=%s", version, code,thirdPartyName,returnToken,model);
        m_response = new LoginResponse();
    }

    @Override
    protected String GetUrl() {
        
        return URL.concat(m_url);
    }

    /**
     * Sends through ExecuteGetRequest and keeps the raw text before parsing, so GetRawResponse
     * returns exactly what the server sent.
     */
    public boolean Execute() throws IOException {
        String requestResult = ExecuteGetRequest();
        m_rawResponse = requestResult;
        m_response.Parse(m_rawResponse);
        return m_response.IsSucces();
    }

    public LoginResponse GetResponse(){
        return m_response;
    }

    public String GetRawResponse(){
        return m_rawResponse;
    }

}
