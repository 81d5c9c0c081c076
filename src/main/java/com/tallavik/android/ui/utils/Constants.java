package com.tallavik.android.ui.utils;

import com.tallavik.android.core.UserDataV7;

/**
 * Process-wide UI state shared between screens.
 */
public class Constants {
    /** Whether the background video plays; the play/pause toggle of BgCustomizableActivity sets it. */
    public static boolean playVideo = true;
    /** The last user data the account screens loaded. */
    public static UserDataV7 cachedAccountData;
    /** Build number reported to other apps by RazerContentTokenProvider. */
    public static String JENKINS_BUILD_NUMBER = "0";
}
