package com.tallavik.android.ui.view;

/** The e-mail and password fields with the terms tokens. */
public interface EmailPasswordView {
    String getEmail();

    String getPassword();

    String getToSReadToken();

    String getTosFinalToken();
}
