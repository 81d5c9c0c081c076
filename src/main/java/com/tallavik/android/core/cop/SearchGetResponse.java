/*
 * Collects external IDs from a search/get reply into a map from each element's key attribute to
 * its text. Parse only registers android.sax listeners on externalids and then the provider tag;
 * the map fills while the document is walked afterwards. GetItems returns null until Parse has
 * run, and each Parse starts a new map.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.TextElementListener;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class SearchGetResponse extends CopResponse {
    /**
     * Constructor
     *
     * @param socialProviderTag The social provider XML tag
     */
    public SearchGetResponse(String socialProviderTag) {
        m_providerTag = socialProviderTag;
    }

    /**
     * Get parsed items
     */
    public Map<String, String> GetItems() {
        return m_items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void Parse(RootElement root) {
        m_items = new HashMap<String, String>();

        Element externalIds = root.getChild("externalids");
        Element provider = externalIds.getChild(m_providerTag);

        provider.setTextElementListener(new TextElementListener() {
            public void start(Attributes attributes) {
                // Reset at every start, so an element without a key attribute sets this to null
                // and is skipped at its end rather than reusing the previous key.
                m_currentProviderId = attributes.getValue("key");
            }

            public void end(String body) {
                if (m_currentProviderId != null) {
                    // A key that repeats keeps the body of its last element.
                    m_items.put(m_currentProviderId, body);
                }
            }

            String m_currentProviderId;
        });
    }

    private String m_providerTag;
    private Map<String, String> m_items;
}
