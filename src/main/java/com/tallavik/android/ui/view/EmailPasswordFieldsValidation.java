package com.tallavik.android.ui.view;

/** Told by EmailPasswordFragment whenever its fields change. */
public interface EmailPasswordFieldsValidation {
    void onPasswordTextChanged(String password);

    void onValidationUpdated(boolean valid);
}
