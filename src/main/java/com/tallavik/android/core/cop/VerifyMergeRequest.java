/*
 * Builds a COP XML request asking about an account merge job for a user and posts it to
 * "/5/accountmerge/get". The uuid, token and job id each pass through Sanitize before they go into
 * the XML. Execute sends the text and parses the reply into an AccountMergeResponse, which
 * GetResponse exposes.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class VerifyMergeRequest extends CopRequest {

    private String m_url;
    private AccountMergeResponse m_response;

    public VerifyMergeRequest(String uuid, String token, String jobId) {

        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(Sanitize(uuid)).append("</ID>\n");
        sb.append("    <Token>").append(Sanitize(token)).append("</Token>\n");
        sb.append("  </User>\n");

        sb.append("  <merge>\n");
        sb.append("  <account>\n");
        sb.append("    <job-id>").append(Sanitize(jobId)).append("</job-id>\n");
        sb.append("  </account>\n");
        sb.append("  </merge>\n");

        // Zero-padded four-digit service code, e.g. 7 gives "0007".
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");

        m_request = sb.toString();

        m_response = new AccountMergeResponse();
        // Fixed path, joined to the inherited base URL by GetUrl.
        m_url = "/5/accountmerge/get";
    }

    /**
     * Any failure while sending or parsing is logged and returned as false, and the response
     * object may then be only partly filled.
     */
    public boolean Execute() {
        try {
            String sResponse = ExecuteRequest();

            m_response.Parse(sResponse);

            return m_response.IsSucces();
        } catch (Exception ex) {
            Logger.e("TokenRequest", "Execute failed", ex);
        }

        return false;
    }

    public AccountMergeResponse GetResponse() {
        return m_response;
    }


    @Override
    protected String GetUrl() {
        return URL.concat(m_url);
    }
}
