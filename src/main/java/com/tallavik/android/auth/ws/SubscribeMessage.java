/*
 * Builds the subscribe frame from the user id and key given at construction, rebuilding the JSON
 * text with org.json on each getSocketPayload call.
 */
package com.tallavik.android.auth.ws;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes the socket to the user's channel with the pubsub API key:
 * {"event":"subscribe","data":{"channel":razerId,"api_key":apiKey}}.
 */
public class SubscribeMessage extends SocketMessage {
    private final String razerId;
    private final String apiKey;

    public SubscribeMessage(String razerId, String apiKey) {
        this.razerId = razerId;
        this.apiKey = apiKey;
    }

    @Override
    public String getSocketPayload() {
        try {
            return new JSONObject().put("event", "subscribe")
                    .put("data", new JSONObject().put("channel", razerId).put("api_key", apiKey)).toString();
        } catch (JSONException e) {
            // With string keys, put throws JSONException only in cases these values cannot reach,
            // so the checked exception is rethrown unchecked. A null razerId or apiKey removes
            // that field instead of failing.
            throw new IllegalStateException(e);
        }
    }
}
