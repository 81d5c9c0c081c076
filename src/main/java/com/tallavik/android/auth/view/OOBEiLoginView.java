/*
 * Callbacks from a sign-in presenter: start, success, general, ban and bad-credential failures,
 * gathered logs, and a raw OAuth2 reply through onNonSDKSSI.
 */
package com.tallavik.android.auth.view;

/**
 * The sign-in screen.
 */
public interface OOBEiLoginView extends OOBEEmailPasswordView, OOBETOSCommonView
{
    String getSSILinkKey();

    void onLoginStart();

    void onLoginSuccess();

    void onLoginFailedGeneral(String serverError);

    void onLoginFailureTemporarilyBanned();

    void onLoginFailureInvalidCredentials();

    void onLogsGathered(String logs);

    void onNonSDKSSI(String oauth2Reply);
}
