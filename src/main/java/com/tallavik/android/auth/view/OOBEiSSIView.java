package com.tallavik.android.auth.view;

/**
 * A screen offering sign-in with a social provider.
 */
public interface OOBEiSSIView extends OOBETOSCommonView
{
    void onSSIStart();

    void onSSISuccess();

    void onSSIFailedGeneral(String serverError);

    void onSSIFailedUnverifiedProvider();

    void onSSIFailedEmailNotPresent();

    void onSSIConflict(String linkKey, String email, String razerId, String avatarUrl);

    /** Return false to let the SDK sign in with the provider's token. */
    boolean onSSITokenAquired(String provider, String token);

    void onGoogleStart();

    void onFacebookStart();

    void onTwitchStart();

    void onWechatStart();

    void onSSIFailedToGetTwitchAccount();

    void onSSIFailedToGetGoogleAccount();

    void onSSIFailedToGetWechatAccount();

    void onSSIFailedUserDeclined();

    void onSSIFailedFacebookAppNotPublishedPublicly();
}
