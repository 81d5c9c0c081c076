/*
 * Sends one app's license code for the current user to the version 1 license put path. The reply
 * is parsed into a PutLicenseCodeResponse, whose per-app list GetResponse returns after Execute.
 * The body always carries the user ID and token, a single App entry with AppID and LicenseCode,
 * and the four-digit service code.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class PutLicenseCodeRequest extends CopRequest
{
    PutLicenseCodeResponse m_response;

    public PutLicenseCodeRequest(IRazerUser currentUser, String appId, String licenseCode)
    {
        final StringBuilder requestBuilder = new StringBuilder();
        // No element here is optional, and a null argument is appended as the text null.
        requestBuilder.append("<COP>\n")
                .append("  <User>\n")
                .append("    <ID>")
                .append(currentUser.GetId())
                .append("</ID>\n")
                .append("    <Token>")
                .append(currentUser.GetToken())
                .append("</Token>\n")
                .append("  </User>\n")
                .append("  <AppList>\n")
                .append("  \t<App>\n")
                .append("    \t<AppID>")
                .append(appId)
                .append("</AppID>\n")
                .append("    \t<LicenseCode>")
                .append(licenseCode)
                .append("</LicenseCode>\n")
                .append("  \t</App>\n")
                .append("  </AppList>\n")
                .append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n")
                .append("</COP>\n");

        m_request = requestBuilder.toString();
        m_response = new PutLicenseCodeResponse();
    }

    @Override
    protected String GetUrl()
    {
        return URL + "/1/license/put";
    }

    /**
     * All exceptions are logged and reported as false, so a network failure and a rejected code
     * look the same to the caller.
     */
    public boolean Execute()
    {
        boolean result;

        try
        {
            String resultStr = ExecuteRequest();

            m_response.Parse(resultStr);
            result = m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("GetUserDataRequest", "Execute failed", e);
            result = false;
        }

        return result;
    }

    public PutLicenseCodeResponse GetResponse()
    {
        return m_response;
    }
}
