/*
 * Two-factor step of sign-in. The presenter reads the code and link key from the screen, then
 * reports progress, success with the OTP (plus the remaining count when backup codes run low),
 * failures, SMS resends and new backup codes.
 */
package com.tallavik.android.auth.view;

import java.util.ArrayList;

/**
 * The two-factor code input screen.
 */
public interface OOBEiTFAInputView extends OOBECommonView
{
    String getCode();

    String getLinkKey();

    void onTFALoginStart();

    void onTFALoginSuccess(String otp);

    void onTFALoginSuccessButLowBackupCodes(String otp, int remainingCodes);

    void onTFAFailedGeneral(String message);

    void onTFAFailedInvalidCode();

    void onTFAResendStart();

    void onTFAResendEnd();

    void onTFAResendSMSSuccess();

    void onTFAGenerateNewBackCodesSuccess(ArrayList<String> backupCodeList);
}
