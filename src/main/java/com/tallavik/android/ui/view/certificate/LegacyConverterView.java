package com.tallavik.android.ui.view.certificate;

/** A screen that converts a legacy sign-in into a certificate one (SSOCertPresenter). */
public interface LegacyConverterView {
}
