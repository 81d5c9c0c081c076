package com.tallavik.android.ui.view;

/** The keyboard's done action was pressed in the last field. */
public interface DoneActionFired {
    void onDoneActionFired();
}
