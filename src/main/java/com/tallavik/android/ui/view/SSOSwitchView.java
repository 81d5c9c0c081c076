package com.tallavik.android.ui.view;

import android.content.Intent;

/** Switching between stored accounts. */
public interface SSOSwitchView extends SSOStartView {
    Intent getLandingActivityIntent();
}
