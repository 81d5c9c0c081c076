/*
 * Builds a COP XML body that looks up several external account IDs of one social provider for the
 * signed-in user, posts it to the search/get endpoint and parses the reply. The constructor fills
 * m_request and creates a SearchGetResponse keyed by the same provider tag, so the parser listens
 * for the element name the request used. Execute must run before GetResponse holds any items.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SocialProvider;
import com.tallavik.android.core.SynapseSDK;

import java.util.List;
import java.util.Locale;

public class SearchGetRequest extends CopRequest {
    /**
     * Constructor
     *
     * @param me The current logged in user
     * @param socialProviderName The social provider name, e.g. facebook
     * @param socialProviderIds A list of social provider IDs associated to the user for this provider
     */
    public SearchGetRequest(IRazerUser me, SocialProvider socialProviderName, List<String> socialProviderIds) {
        StringBuilder s = new StringBuilder();

        s.append("<COP>\n");
        s.append("  <User>\n");
        s.append("    <ID>").append(me.GetId()).append("</ID>\n");
        s.append("    <Token>").append(me.GetToken()).append("</Token>\n");
        s.append("  </User>\n");
        s.append("  <externalids>\n");

        // Each ID becomes one self-closing element named by the provider tag, with the sanitized
        // ID in its key attribute; an empty list yields an empty externalids element. For FACEBOOK
        // and the ID 123, the line is <fb key="123" /> when Sanitize leaves the ID unchanged.
        for (String socialProviderId : socialProviderIds) {
            s.append("    <").append(GetTag(socialProviderName)).append(" key=\"").append(Sanitize(socialProviderId)).append("\" />\n");
        }

        s.append("  </externalids>\n");
        // The service code is zero-padded to four digits, so 42 is sent as 0042.
        s.append("  <ServiceCode>")
                .append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n" +
                        "</COP>\n");

        m_request = s.toString();
        this.m_response = new SearchGetResponse(GetTag(socialProviderName));
    }

    /**
     * {@inheritDoc}
     */
    public boolean Execute() {
        // Any failure in the request or the parse, checked or not, is logged and reported as
        // false, the same value as a reply that parsed but was not a success.
        try {
            String responseString = ExecuteRequest();
            m_response.Parse(responseString);
            return m_response.IsSucces();
        } catch (Exception exception) {
            Logger.e("SearchGetRequest", "Execute failed", exception);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public SearchGetResponse GetResponse() {
        return m_response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String GetUrl() {
        return URL.concat("/1/search/get");
    }

    private String GetTag(SocialProvider socialProviderName) {
        String socialProviderTag;

        // A null provider throws NullPointerException from the switch. Providers other than SKYPE
        // and FACEBOOK map to Unknown, which the response parser then searches for.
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

    private SearchGetResponse m_response;
}
