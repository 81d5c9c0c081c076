package com.tallavik.android.ui.dialogs;

/**
 * The kinds of two-factor code a sign-in can ask for.
 */
public class TwoFactorInputDialog {
    public enum TYPE {
        PHONE, AUTHENTICATOR, BACKUP, EMAIL
    }
}
