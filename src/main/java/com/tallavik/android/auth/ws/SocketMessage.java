package com.tallavik.android.auth.ws;

/**
 * A frame the pubsub socket sends.
 */
public abstract class SocketMessage {
    public abstract String getSocketPayload();
}
