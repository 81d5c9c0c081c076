package com.tallavik.android.ui.view;

/**
 * A feedback or customer-support form, driven by FeedbackPresenter / CustomerSupportPresenter.
 */
public interface FeedbackView {
    void enableSubmitButton();

    void disableSubmitButton();

    void showProgressBar();

    void hideProgressBar();

    void noNetwork();

    void onError(String error);

    /** The feedback was accepted by the server. */
    void onShowFeedbackAlertDialog();

    void disableEditText();
}
