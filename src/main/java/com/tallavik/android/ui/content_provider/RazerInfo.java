package com.tallavik.android.ui.content_provider;

/**
 * Columns of the cursors RazerContentTokenProvider answers with; the first column always names
 * the kind of row (RESPONSE_TYPE_*).
 */
public class RazerInfo {
    public static final String[] ERROR_COLUMNS = {"type", "message"};
    public static final String[] CAN_BE_CONSUMED_COLUMNS = {"type", "package", "build_number"};
    public static final String[] TOKEN_COLUMNS = {"type", "access_token", "refresh_token", "expires_in", "scopes"};
}
