/*
 * Holds the sign-in settings (provider ids, WeChat secret, staging flag, server base) and a
 * callback address for third-party sign-in. Instances come only from Builder.build, which copies
 * the builder's values and picks the callback from the staging flag. The object has no setters, so
 * its values stay fixed after build.
 */
package com.tallavik.android.auth.base;

public class BaseAuthConfig {

    private String googleid;
    private String facebookid;
    private String twitchid;
    private String wechatid;
    private String wechatSecret;
    private boolean isStaging = false;
    private String serverBase;

    /**
     * Has no builder setter; build sets it from the staging flag alone.
     */
    private String ssiCallback;

    public String ssiRedirectUri() {
        return  ssiCallback;
    }
    /**
     * One address for every server the SDK calls (e.g. a stand-in on this machine); null keeps
     * the given hosts.
     */
    public String getServerBase() {
        return serverBase;
    }
    public boolean isStaging() {
        return isStaging;
    }
    public String getFacebookid() {
        return facebookid;
    }
    public String getGoogleid() {
        return  googleid;
    }
    public String getTwitchid() {
        return  twitchid;
    }
    public String getWechatid() {
        return  wechatid;
    }
    public String getWechatSecret() {
        return  wechatSecret;
    }

    /**
     * Private so that Builder is the only way to create an instance.
     */
    private BaseAuthConfig() {

    }

    /**
     * Fields start as null or false, so any id that is never set stays null in the built config.
     */
    public  static class Builder {

        private String bFacebookId;
        private String bGoogleId;
        private String bTwitchid;
        private String wechatId;
        private String wechatSecret;
        private boolean bStaging;
        private String bServerBase;

        public Builder setGoogleid(String googleid) {
            bGoogleId = googleid;
            return this;
        }

        public Builder setFacebookid(String fbid) {
            bFacebookId = fbid;
            return this;
        }
        public Builder setTwitchid(String twitchid) {
            bTwitchid = twitchid;
            return this;
        }
        /**
         * The WeChat id and secret are always set together in one call.
         */
        public Builder setWechatId(String wechatId,String secret) {
            this.wechatId = wechatId;
            wechatSecret = secret;
            return this;
        }

        public Builder setServerBase(String serverBase) {
            bServerBase = serverBase;
            return this;
        }

        public Builder setIsStaging(boolean isStaging) {
            bStaging = isStaging;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so changing the builder
         * afterwards does not alter configs already built.
         */
        public BaseAuthConfig build() {
            BaseAuthConfig config = new BaseAuthConfig();
            config.isStaging = bStaging;
            config.serverBase = bServerBase;
            // The staging address passes through a replace of vendorapi with vendorsuite before it
            // is stored. The result is what ssiRedirectUri returns.
            if (bStaging) {
                config.ssiCallback = "https://oauth2-staging.vendor.example/thirdparty_callback";
                config.ssiCallback = config.ssiCallback.replace("vendorapi", "vendorsuite");

            }
            else
                config.ssiCallback = "https://oauth2.vendor.example/thirdparty_callback";
            config.facebookid = bFacebookId;
            config.googleid = bGoogleId;
            config.twitchid = bTwitchid;
            config.wechatid = wechatId;
            config.wechatSecret = wechatSecret;
            return config;
        }
    }
}
