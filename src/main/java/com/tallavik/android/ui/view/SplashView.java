package com.tallavik.android.ui.view;

/** The splash screen that SplashPresenter moves on from. */
public interface SplashView extends View {
}
