/*
 * Callbacks from a create-account presenter. The screen adds a user-name field read by getRazerid,
 * and receives the start and success, one callback per refused case, a created-but-unverified
 * outcome and the gathered logs.
 */
package com.tallavik.android.auth.view;

/**
 * The create-account screen.
 */
public interface OOBEiCreateAccountView extends OOBEEmailPasswordView, OOBETOSCommonView
{
    String getRazerid();

    void onCreateAccountStart();

    void onCreateAccountSuccess();

    void onCreateAccountFailedGeneral(String serverError);

    void onCreateAccountFailedRazerIdTaken();

    void onCreateAccountFailedEmailTaken();

    void onCreateAccountFailedInvalidEmail();

    void onCreateAccountFailedRazerIdWithInvalidChars();

    void onCreatedButNeedVerification();

    void onLogsGathered(String logs);
}
