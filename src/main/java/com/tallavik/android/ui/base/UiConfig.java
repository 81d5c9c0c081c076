/*
 * Holds the login and splash screen settings: title and icon resources, the background video or
 * slides, guest mode, landing page, account and biometric options and the web view dark mode. The
 * constructor is private, so every instance comes from Builder.build(), which fills most fields
 * through private setters that only the enclosing class and its Builder can call. build() also
 * resolves the background: a video URI, or a raw video resource copied once into the cache
 * directory, takes precedence over slides. It also derives the guest "go in directly" flag from
 * guest mode when that flag was not set.
 */
package com.tallavik.android.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UiConfig {
    private int appTitle;
    private String[] bgSlides;
    private String bgVideoUrl;
    private Intent landingPage;
    private boolean bgVideoParallax = false;
    /**
     * Builder.build() overwrites these defaults with its own values. The exceptions are
     * bgVideoParallax and bgSlidesTransition, which keep the defaults shown here when the other
     * background branch is taken.
     */
    private long splashMinShowTime = 1000L;
    private boolean darkTheme = false;
    private int splashLogo = 0;
    private int appIcon = 0;
    private boolean enableGuest = false;
    private boolean goInDirectly = false;
    private long bgSlidesTransition = 300L;
    private boolean clearTaskAfterLogin = false;
    private boolean muliptleAccount = false;
    /**
     * Stored as an ordinal and mapped back by getDarkSettingsMode, so reordering or inserting
     * WEBVIEW_DARKMODE constants changes which mode an already stored ordinal means.
     */
    private int darkModeOrdinal = WEBVIEW_DARKMODE.AUTO.ordinal();
    private boolean allowBiometricAuth = false;

    private UiConfig() {
    }

    public WEBVIEW_DARKMODE getDarkSettingsMode() {
        // Indexes values() by the stored ordinal; for example AUTO has ordinal 0, so values()[0]
        // returns AUTO.
        return WEBVIEW_DARKMODE.values()[darkModeOrdinal];
    }

    public boolean isBgVideoParallax() {
        return bgVideoParallax;
    }

    private void setBgVideoParallax(final boolean bgVideoParallax) {
        this.bgVideoParallax = bgVideoParallax;
    }

    public String getBgVideoUrl() {
        return bgVideoUrl;
    }

    private void setDarkMode(WEBVIEW_DARKMODE value) {
        darkModeOrdinal = value.ordinal();
    }

    private void setBgVideoUrl(final String bgVideoUrl) {
        this.bgVideoUrl = bgVideoUrl;
    }

    public long getSplashMinShowTime() {
        return splashMinShowTime;
    }

    private void setSplashMinShowTime(final long splashMinShowTime) {
        this.splashMinShowTime = splashMinShowTime;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    private void setDarkTheme(final boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public int getAppTitle() {
        return appTitle;
    }

    private void setAppTitle(final int appTitle) {
        this.appTitle = appTitle;
    }

    public int getSplashLogo() {
        return splashLogo;
    }

    private void setSplashLogo(final int splashLogo) {
        this.splashLogo = splashLogo;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(final int appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isEnableGuest() {
        return enableGuest;
    }

    private void setEnableGuest(final boolean enableGuest) {
        this.enableGuest = enableGuest;
    }

    /**
     * Guest mode gates the flag, so with enableGuest false and goInDirectly true this returns
     * false.
     */
    public boolean goInDirectlyWhenGuest() {
        return enableGuest && goInDirectly;
    }

    private void setGoInDirectly(final boolean goInDirectly) {
        this.goInDirectly = goInDirectly;
    }

    public Intent getLandingPage() {
        return landingPage;
    }

    private void setLandingPage(final Intent landingPage) {
        this.landingPage = landingPage;
    }

    public String[] getBgSlides() {
        // Hands back the array held by this config, so a caller that writes into it changes the
        // configured slides.
        return bgSlides;
    }

    private void setBgSlides(final String[] bgSlides) {
        this.bgSlides = bgSlides;
    }

    public long getBgSlidesTransition() {
        return bgSlidesTransition;
    }

    private void setBgSlidesTransition(final long bgSlidesTransition) {
        this.bgSlidesTransition = bgSlidesTransition;
    }

    public boolean isClearTaskAfterLogin() {
        return clearTaskAfterLogin;
    }

    private void setClearTaskAfterLogin(final boolean clearTaskAfterLogin) {
        this.clearTaskAfterLogin = clearTaskAfterLogin;
    }

    public boolean isMuliptleAccount(){
        return muliptleAccount;
    }
    private void setMuliptleAccount(boolean val){
        muliptleAccount = val;
    }

    public boolean isWebView(){
        return webView;
    }
    public boolean isAllowBiometricAuth(){
        return allowBiometricAuth;
    }

    public String getLandingString() {
        return null;
    }

    public enum WEBVIEW_DARKMODE {
        AUTO,
        FORCE_DISABLE
    }

    /**
     * Unlike most fields, this one has a public setter and can be changed after build().
     */
    private boolean webView = false;

    public void setWebView(final boolean webView) {
        this.webView = webView;
    }

    /**
     * Collects options with defaults and produces a new UiConfig on each build() call; fields
     * prefixed with B mirror the UiConfig fields they feed.
     */
    public static class Builder {

        private int BappTitle;
        private String[] BbgSlides;
        private Intent BlandingPage;

        private boolean BbgVideoParallax = false;
        private int BBGVideoRawResrouce = 0;
        private String BBGVideoVersion = "";
        private String BBGVideoURI = null;
        private long BsplashMinShowTime = 1000L;
        private boolean BdarkTheme = false;
        private int BsplashLogo = 0;
        private int BappIcon = 0;
        private boolean BenableGuest = false;
        /**
         * Null means "not set"; build() then takes the value from BenableGuest.
         */
        private Boolean BgoinDirectly = null;
        private long BbgSlidesTransition = 300L;
        private boolean BclearTaskAfterLogin = false;
        private boolean BmuliptleAccount = false;
        private boolean BWebview = false;
        private WEBVIEW_DARKMODE BdarkModeOrdinal = WEBVIEW_DARKMODE.AUTO;
        private boolean allowBiometricAuth = false;
        /**
         * Used only by build(), to reach the cache directory and the raw video resource.
         */
        private Context Bcontext;

        public Builder(Context context) {
            Bcontext = context;
        }

        public UiConfig build() {
            UiConfig config = new UiConfig();
            // Video wins when either a positive raw resource id or a non-empty URI is set, even if
            // slides were also given. Slides are used only otherwise, and with neither, no
            // background is set.
            if (BBGVideoRawResrouce > 0 || !TextUtils.isEmpty(BBGVideoURI)) {
                String url = BBGVideoURI;

                // A URI takes precedence over a raw resource: with both set, the URI string is
                // used directly and nothing is copied.
                if (BBGVideoRawResrouce > 0 && TextUtils.isEmpty(BBGVideoURI)) {
                    // The version string becomes part of the cache file name, so a new version
                    // makes a new copy instead of reusing the old file. With the default "" the
                    // name is just "bg"; a null version gives "bgnull".
                    File bgFile = new File(Bcontext.getCacheDir(), "bg" + BBGVideoVersion);
                    {//write bg to file if bgfile is not exist
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            // An existing cache file is reused as is, without comparing it to the
                            // resource.
                            if (!bgFile.exists()) {
                                inputStream = new BufferedInputStream(Bcontext.getResources().openRawResource(BBGVideoRawResrouce));
                                outputStream = new FileOutputStream(bgFile);
                                OutputStream output = new BufferedOutputStream(outputStream);
                                // The copy runs in 32 KiB chunks (1024 * 32 bytes).
                                int length = 1024 * 32;
                                byte data[] = new byte[length];
                                int count;
                                // read returns -1 at the end of the stream, which ends the loop.
                                while ((count = inputStream.read(data)) > 0) {
                                    output.write(data, 0, count);
                                }
                                output.flush();
                                output.close();
                                inputStream.close();
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            Log.e("exception", "exception" + e.getMessage());
                            bgFile.delete();
                        } finally {
                            // These closes cover the case where an exception skipped the explicit
                            // closes in the try block.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    Log.e("exception", "exception" + e.getMessage());
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    Log.e("exception", "exception" + e.getMessage());
                                }
                            }
                        }
                    }
                    // On success the URL is the file: URI of the cached copy. If the copy failed,
                    // it is null, and the config has no video and no slides.
                    url = bgFile.exists() ? Uri.fromFile(bgFile).toString() : null;
                }
                config.setBgVideoUrl(url);
                // Parallax is applied only on the video branch.
                config.setBgVideoParallax(BbgVideoParallax);
            } else if (BbgSlides != null) {
                config.setBgSlides(BbgSlides);
                config.setBgSlidesTransition(BbgSlidesTransition);
            }

            config.setSplashMinShowTime(BsplashMinShowTime);
            config.setAppIcon(BappIcon);
            config.setAppTitle(BappTitle);
            config.setDarkTheme(BdarkTheme);
            config.setSplashLogo(BsplashLogo);
            config.setEnableGuest(BenableGuest);
            config.setLandingPage(BlandingPage);
            config.setMuliptleAccount(BmuliptleAccount);
            config.setWebView(BWebview);
            config.setDarkMode(BdarkModeOrdinal);

            // When setGoInDirectlyWhenGuest was never called, the flag follows guest mode, and the
            // resolved value is written back into this builder.
            if (BgoinDirectly == null)
                BgoinDirectly = BenableGuest;

            config.setGoInDirectly(BgoinDirectly);
            config.setClearTaskAfterLogin(BclearTaskAfterLogin);
            // Assigned directly because UiConfig has no setter for it; the nested Builder may
            // access the private field.
            config.allowBiometricAuth = allowBiometricAuth;
            return config;
        }

        public Builder setAllowBiometric(boolean val) {
            allowBiometricAuth = val;
            return this;
        }

        /**
         * The string is later used unchanged as the video URL and overrides any raw resource that
         * was set.
         */
        public Builder setBgVideoRawResource(String videoURitoCache, boolean parallax) {
            BBGVideoURI = videoURitoCache;
            BbgVideoParallax = parallax;
            return this;
        }

        /**
         * Only takes effect when guest mode is enabled as well.
         * Defaults to the guest mode setting when not set.
         *
         * @param goinDirectly true to go directly
         * @return Builder
         */
        public Builder setGoInDirectlyWhenGuest(boolean goinDirectly) {
            BgoinDirectly = goinDirectly;
            return this;
        }

        /**
         * A positive id is required for build() to pick this resource. The version string is
         * appended to the cache file name.
         */
        public Builder setBgVideoRawResource(int bgVideoRawResource, final String bgVersion, boolean parallax) {
            BBGVideoRawResrouce = bgVideoRawResource;
            BBGVideoVersion = bgVersion;
            BbgVideoParallax = parallax;
            return this;
        }

        /**
         * Ignored by build() whenever a video URI or a raw video resource is also set.
         */
        public Builder setBgSlides(String[] slides, long slideTransition) {
            BbgSlides = slides;
            BbgSlidesTransition = slideTransition;
            return this;
        }

        public Builder setAppInfo(int title, int icon) {
            BappTitle = title;
            BappIcon = icon;
            return this;
        }

        public Builder setWebViewLogin(final boolean webview) {
            this.BWebview = webview;
            return this;
        }

        /**
         * Stored as the enum here; build() converts it to an ordinal.
         */
        public Builder setWebViewLoginForceDarkmode(WEBVIEW_DARKMODE darkMode) {
            BdarkModeOrdinal = darkMode;
            return this;
        }

        public Builder setSplashInfo(int logo, long minshowtime) {
            BsplashLogo = logo;
            BsplashMinShowTime = minshowtime;
            return this;
        }

        public Builder setDarkTheme(boolean darktheme) {
            BdarkTheme = darktheme;
            return this;
        }

        public Builder setEnableGuest(boolean enableGuest) {
            BenableGuest = enableGuest;
            return this;
        }

        public Builder setLandingPage(Intent intent) {
            BlandingPage = intent;
            return this;
        }

        public Builder setBclearTaskAfterLogin(boolean val) {
            BclearTaskAfterLogin = val;
            return this;
        }

        public Builder setEnableMultipleAccount(boolean val) {
            BmuliptleAccount = val;
            return this;
        }
    }


}
