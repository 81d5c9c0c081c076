/*
 * Extending View adds the three-argument showProgress, hideProgress and close, so implementers
 * provide both showProgress overloads.
 */
package com.tallavik.android.ui.view;

/**
 * The change-password screen, driven by ChangePasswordPresenter.
 */
public interface ChangePasswordView extends View {
    void showProgress();

    String existingPasswordValue();

    String newPasswordValue();

    void invalidCurrentPassword();

    void saved(String value);

    void onError(String error);

    void unauthorized();

    void noNetwork();
}
