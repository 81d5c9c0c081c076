/*
 * Posts one external account ID of a social provider for the signed-in user to the search/put
 * endpoint. The constructor builds the whole XML body in m_request and a plain CopResponse, so
 * Execute yields only a success flag. The body matches SearchGetRequest's except that externalids
 * holds a single entry.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SocialProvider;
import com.tallavik.android.core.SynapseSDK;

import java.util.Locale;

public class SearchPutRequest extends CopRequest {
    /**
     * Constructor
     *
     * @param me The current logged in user
     * @param socialProviderName The social provider name, e.g. facebook
     * @param socialProviderId The social provider ID that's associated to the user
     */
    public SearchPutRequest(IRazerUser me, SocialProvider socialProviderName, String socialProviderId) {
        StringBuilder s = new StringBuilder();

        s.append("<COP>\n");
        s.append("  <User>\n");
        s.append("    <ID>").append(me.GetId()).append("</ID>\n");
        s.append("    <Token>").append(me.GetToken()).append("</Token>\n");
        s.append("  </User>\n");
        s.append("  <externalids>\n");
        // Exactly one provider element is written. With SKYPE and the ID abc it reads <skype
        // key="abc" /> when Sanitize leaves the ID unchanged.
        s.append("    <").append(GetTag(socialProviderName)).append(" key=\"").append(Sanitize(socialProviderId)).append("\" />\n");
        s.append("  </externalids>\n");
        s.append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n" +
                        "</COP>\n");

        m_request = s.toString();
        // A put needs no item parsing, so the base response type is enough to carry IsSucces.
        this.m_response = new CopResponse();
    }

    /**
     * {@inheritDoc}
     */
    public boolean Execute() {
        // Exceptions of every kind are logged under this class's tag and turned into false.
        try {
            String responseString = ExecuteRequest();
            m_response.Parse(responseString);
            return m_response.IsSucces();
        } catch (Exception exception) {
            Logger.e("SearchPutRequest", "Execute failed", exception);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public CopResponse GetResponse() {
        return m_response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String GetUrl() {
        return URL.concat("/1/search/put");
    }

    private String GetTag(SocialProvider socialProviderName) {
        String socialProviderTag;

        // Same mapping as SearchGetRequest.GetTag, so a provider stored here is searched under the
        // same element name. A null provider throws NullPointerException.
        switch (socialProviderName) {
            case SKYPE:
                socialProviderTag = "skype";
                break;
            case FACEBOOK:
                socialProviderTag = "fb";
                break;
            default:
                socialProviderTag = "Unknown";
        }

        return socialProviderTag;
    }

    private CopResponse m_response;
}
