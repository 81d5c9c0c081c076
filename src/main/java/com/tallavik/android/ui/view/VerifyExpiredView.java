/*
 * Supplies the e-mail, password and terms tokens for a fresh sign-in and receives its outcomes.
 * These range from resend results and a still-unverified notice to two-factor, SSO, backup-code
 * and terms prompts.
 */
package com.tallavik.android.ui.view;

import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.models.Data;

import java.util.ArrayList;

/** The "verification expired" screen, driven by VerifyExpiredPresenter. */
public interface VerifyExpiredView {
    void onLoginFailed(SynapseAuthenticationModel.Status reason);

    void noNetwork();

    void verificationResent();

    void verificationResendFailed(SynapseAuthenticationModel.Status reason);

    void stillUnverified();

    void hideErrorMessage();

    String getToSReadToken();

    String getTosFinalToken();

    String getEmail();

    String getPassword();

    /**
     * Takes Data, so VerifyExpiredPresenter can pass the RequireTFA it builds from a
     * Requires2FaException.
     */
    void show2FaDialog(Data data);

    void unableToExtractEmail();

    void ssoLoginSuccess();

    void ssiConflict(String linkAddress, String email, String nickname, String avatar);

    void onLoginSuccess();

    void showBackupCodes(ArrayList<String> backupCodes);

    void lowBackupCodes(int remaining, String totp, String token);

    void showTOS(String tosOauth2Session, String tosScope);

    void showError(String error);
}
