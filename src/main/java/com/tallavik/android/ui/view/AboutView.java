package com.tallavik.android.ui.view;

/** The SDK's about screen. */
public interface AboutView extends View {
}
