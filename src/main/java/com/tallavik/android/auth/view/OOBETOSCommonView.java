package com.tallavik.android.auth.view;

/**
 * A screen of a flow that may have to show the terms of service and take the user's consent.
 */
public interface OOBETOSCommonView extends OOBECommonView, OOBETFASCommonView
{
    /** True if the SDK should open the terms screen itself. */
    boolean handleTosAutomatically();

    String getTosReadToken();

    String getTosConsentToken();

    void onShowTos(String sessionToken);

    void onTosDecline();

    void onTFALImitReached();
}
