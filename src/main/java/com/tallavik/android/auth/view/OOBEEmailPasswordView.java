package com.tallavik.android.auth.view;

/**
 * A screen with e-mail and password fields.
 */
public interface OOBEEmailPasswordView extends OOBEView
{
    String getEmail();

    String getPassword();

    void onEmailInvalid();

    void onPasswordInvalid();
}
