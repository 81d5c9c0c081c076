/*
 * Unlike most views here it does not extend View, so it declares its own argument-free progress
 * methods.
 */
package com.tallavik.android.ui.view;

/**
 * The change-e-mail screen, driven by ChangeEmailPresenter.
 */
public interface ChangeEmailView {
    String emailValue();

    void removed();

    void saved(String newEmail);

    void showProgress();

    void hideProgress();

    void noNetwork();

    void unauthorized();

    void onError(String error);
}
