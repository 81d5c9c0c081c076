/*
 * Builds a COP login body as an XML string at construction, chooses the endpoint path, and on
 * Execute sends the body through the inherited ExecuteRequest and parses the reply into the
 * LoginResponse that GetResponse returns. The two-argument constructor sends ID and Password
 * elements to the version 1 path. The longer constructors tag the identifier by login type, may
 * add machine and terms-of-service sections, and choose version 5 or 7. Call Execute before
 * reading values from GetResponse.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;

import com.tallavik.android.core.LoginType;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class LoginRequest extends CopRequest
{
    private LoginResponse m_response;
    private String m_url;

    /**
     * ID and password pass through Sanitize before insertion. The service code is zero-padded to
     * at least four digits, so 42 becomes 0042, while 12345 stays 12345.
     */
    public LoginRequest(String id, String password)
    {
        final StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("<COP>\n")
                .append("  <User>\n")
                .append("    <ID>")
                .append(super.Sanitize(id))
                .append("</ID>\n")
                .append("    <Password>")
                .append(super.Sanitize(password))
                .append("</Password>\n")
                .append("  </User>\n")
                .append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n")
                .append("</COP>\n");

        m_request = requestBuilder.toString();
        m_response = new LoginResponse();
        m_url = "/1/login/get";
    }

    /**
     * Delegates with null machine key and terms tokens, so neither optional section is written.
     */
    public LoginRequest(String id, String password, LoginType type, int version)
    {
        this(id, password, type, version, null, null, null);
    }

    /**
     * Only Email and Phone are accepted. Any other type, null included, throws
     * IllegalArgumentException before anything is built.
     */
    public LoginRequest(String id, String password, LoginType type, int version, String machineKey, String tosReadToken, String tosfinalToken)
    {
        String typeName;
        if (type == LoginType.Email) typeName = "email";
        else if (type == LoginType.Phone) typeName = "phone";
        else throw new IllegalArgumentException("Invalid login type");
        final StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("<COP>\n")
                .append("  <User>\n")
                .append("    ")
                .append(super.BuildTag(typeName, id))
                .append("    ")
                .append(super.BuildTag("password", password))
                .append("  </User>\n");
       // The fingerprint block is added only when machineKey is non-null and non-empty.
       if (!TextUtils.isEmpty(machineKey)) {
         requestBuilder.append("  <auth-opts>\n")
           .append("    <machine>\n")
           .append("      <fingerprint>" + machineKey + "</fingerprint>\n")
           .append("    </machine>\n")
           .append("  </auth-opts>\n");
       }
        // Terms tokens are sent only as a pair; if either one is null or empty, the whole Tos
        // section is left out.
        if (!TextUtils.isEmpty(tosReadToken) && !TextUtils.isEmpty(tosfinalToken)){
          requestBuilder.append("  <Tos>\n")
                  .append("<read-token>")
                  .append(tosReadToken)
                  .append("</read-token>")
                  .append("<consent-token>")
                  .append(tosfinalToken)
                  .append("</consent-token>")
                  .append("  </Tos>\n");

        }

        requestBuilder.append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n")
                .append("</COP>\n");

        m_request = requestBuilder.toString();
        m_response = new LoginResponse();
        // Only versions 5 and 7 assign a path here; any other version leaves m_url unset.
        switch (version)
        {
            case 5:
                m_url = "/5/login/get";
                break;
            case 7:
                m_url = "/7/login/get";
                break;
        }
}

    @Override
    protected String GetUrl()
    {
        return URL + m_url;
    }

    /**
     * Returns the parsed success flag. IOException from the network call reaches the caller, while
     * any other exception, such as a parse error, yields false. The raw text is stored before
     * parsing, so it stays readable even when Parse throws.
     */
    public boolean Execute() throws IOException
    {
        boolean result = false;

        try
        {
            String rawResponseResult = ExecuteRequest();
            m_response.SetRawResponse(rawResponseResult);
            m_response.Parse(rawResponseResult);
            result = m_response.IsSucces();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    public LoginResponse GetResponse()
    {
        return m_response;
    }
}
