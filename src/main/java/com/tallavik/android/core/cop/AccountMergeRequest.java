/*
 * Prepares an account-merge call: the constructor writes the COP XML body into m_request and sets
 * the endpoint path, and Execute posts it through the base class and parses the reply into an
 * AccountMergeResponse. Success means the parsed reply carries no error codes.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class AccountMergeRequest extends CopRequest
{
    private AccountMergeResponse m_response;

    /*
       <COP>
        <User>
            <ID>...</ID>
            <Token>...</Token>
        </User>
        <merge>
            <account>
                <ID>...</ID>
                <Token>...</Token>
            </account>
        </merge>
        <ServiceCode>##</ServiceCode>
       </COP>
     */
    public AccountMergeRequest(String uuid, String oauthToken, String oldUuid, String oldOauthToken)
    {
        // The old uuid and token go under User, and the new ones under merge/account. Sanitize
        // dereferences each value, so a null id or token throws here.
        StringBuilder builder = new StringBuilder("<COP>\n");
        builder.append("  <User>\n");
        builder.append("    <ID>").append(Sanitize(oldUuid)).append("</ID>\n");
        builder.append("    <Token>").append(Sanitize(oldOauthToken)).append("</Token>\n");
        builder.append("  </User>\n");
        builder.append("  <merge>\n");
        builder.append("  <account>\n");
        builder.append("    <ID>").append(Sanitize(uuid)).append("</ID>\n");
        builder.append("    <Token>").append(Sanitize(oauthToken)).append("</Token>\n");
        builder.append("  </account>\n");
        builder.append("  </merge>\n");
        // The service code is zero-padded to four digits, so 12 becomes "0012".
        builder.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        builder.append("</COP>\n");

        m_request = builder.toString();
        m_response = new AccountMergeResponse();
        m_url = "/5/accountmerge/put";
    }

    /**
     * Any failure, including an IOException from ExecuteRequest, is logged and reported as false.
     * GetResponse can then still hold a partly parsed or unparsed response.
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
            Logger.e("TokenRequest", "Execute failed", e);
            return false;
        }
    }

    public AccountMergeResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }

    /**
     * Set once in the constructor and appended to the static base URL by GetUrl.
     */
    private String m_url;
}
