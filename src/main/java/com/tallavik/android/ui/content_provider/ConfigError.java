package com.tallavik.android.ui.content_provider;

/**
 * The requesting app's client configuration was refused by the server.
 */
public class ConfigError extends Exception {
    public ConfigError(String message) {
        super(message);
    }
}
