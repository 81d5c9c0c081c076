package com.tallavik.android.ui.view;

/** Resending the verification e-mail, driven by VerifyAccountPresenter. */
public interface VerifyAccountView extends View {
    void verificationResent();

    void verificationResendFailed(Exception ex);

    String emailToResend();
}
