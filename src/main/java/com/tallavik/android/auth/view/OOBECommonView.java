package com.tallavik.android.auth.view;

/**
 * A screen that can tell the user there is no network.
 */
public interface OOBECommonView extends OOBEView
{
    void onNoNetwork();
}
