/*
 * The presenter can swap in a new transaction or auth id during the flow, and it ends with an
 * error message or AuthData.
 */
package com.tallavik.android.ui.view;

import com.tallavik.android.core.models.AuthData;

/** A two-factor code input, driven by InputTFAPresenter. */
public interface InputTFAView {
    void setNewTransactionId(String transactionId);

    void setNewAuthId(String authId);

    void showProgress();

    void hideProgress();

    void error(String error);

    void success(AuthData authData);
}
