package com.tallavik.android.ui.view;

/**
 * What every SDK screen offers its presenter: a progress dialog and closing itself.
 */
public interface View {
    void showProgress(int title, int description, boolean enableCancel);

    void hideProgress();

    void close();
}
