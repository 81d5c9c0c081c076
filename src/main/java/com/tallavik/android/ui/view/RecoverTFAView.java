package com.tallavik.android.ui.view;

/** Two-factor recovery: the recovery e-mail and resending the SMS, driven by RecoverTFAPresenter. */
public interface RecoverTFAView {
    void sendEmailShowProgress();

    void sendEmailHideProgress();

    void sendEmailSuccessful();

    void error(String error);

    void resendSMSShowProgress();

    void resendSMSHideProgress();

    void resendSMSSuccessful(String transactionId);
}
