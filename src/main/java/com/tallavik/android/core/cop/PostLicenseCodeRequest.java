/*
 * Sends license details for one app of the current user to the version 1 license post path. The
 * reply is parsed into a PostLicenseCodeResponse, whose per-app results GetResponse exposes after
 * Execute. The constructor writes a single App entry inside AppList in a fixed element order and
 * leaves out optional fields that are empty.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class PostLicenseCodeRequest extends CopRequest
{
    PostLicenseCodeResponse m_response;

    public PostLicenseCodeRequest(IRazerUser currentUser, String appId, String language, String serialNumber,
      String licenseCode, String edition, String layout, boolean validation)
    {
        final StringBuilder requestBuilder = new StringBuilder();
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
                .append("</AppID>\n");
        // Language, ProdCode (taken from licenseCode), Edition and Layout are each written only
        // for non-null, non-empty values. AppID and SerialNumber are always written, and a null
        // value is appended by StringBuilder as the text null.
        if (!TextUtils.isEmpty(language))  requestBuilder.append("    \t<Language>")
                .append(language)
                .append("</Language>\n");
        requestBuilder.append("    \t<SerialNumber>")
                .append(serialNumber)
                .append("</SerialNumber>\n");
        if (!TextUtils.isEmpty(licenseCode)) requestBuilder.append("    \t<ProdCode>")
                .append(licenseCode)
                .append("</ProdCode>\n");
        if (!TextUtils.isEmpty(edition)) requestBuilder.append("    \t<Edition>")
                .append(edition)
                .append("</Edition>\n");
        if (!TextUtils.isEmpty(layout)) requestBuilder.append("    \t<Layout>")
                .append(layout)
                .append("</Layout>\n");
        // The flag is sent as a digit: true becomes 1 and false becomes 0.
        requestBuilder.append("    \t<Validation>")
                .append((validation?1:0))
                .append("</Validation>\n")
                .append("  \t</App>\n")
                .append("  </AppList>\n")
                .append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n")
                .append("</COP>\n");

        m_request = requestBuilder.toString();
        m_response = new PostLicenseCodeResponse();
    }

    @Override
    protected String GetUrl()
    {
        return URL + "/1/license/post";
    }

    /**
     * Any exception, I/O included, is logged and reported as false. If the request itself fails,
     * the response keeps its previous app list.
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

    public PostLicenseCodeResponse GetResponse()
    {
        return m_response;
    }
}
