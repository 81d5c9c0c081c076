package com.tallavik.android.ui.view;

/**
 * A screen that sends a password-reset e-mail through ForgotPasswordPresenter.
 */
public interface ForgotPasswordView extends View {
    String getEmail();

    void onEmailInvalid();

    void resetLinkSent();

    void userNotFound();

    void resetLinkFailed();

    void noNetwork();

    void enableSendEmailButton(boolean enable);
}
