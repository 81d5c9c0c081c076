/*
 * Holds an app id, a license code and expiry, and a result code and message as plain strings, each
 * behind its own getter and setter, with no checks.
 */
package com.tallavik.android.core;

public class App {

    /**
     * All fields start null until set, and nothing here parses the expiry or result code.
     */
    private String m_AppId;
    private String m_License_Expire;
    private String m_Result_Code;
    private String m_Result_Msg;
    private String m_License_Code;

    public App() {

    }

    public String getAppId() {
        return m_AppId;
    }

    public void setAppId(String appId) {
            this.m_AppId = appId;
        }

    /**
     * Unlike the other getters, this one starts with a capital letter, and callers must use it as
     * written.
     */
    public String GetLicenseCode() {
        return m_License_Code;
    }

    public void setLicenseCode(String license_code) {
        this.m_License_Code = license_code;
    }

    public String getLicenseExpiry() {
        return m_License_Expire;
    }

    public void setLicenseExpiry(String license_expire) {
        this.m_License_Expire = license_expire;
    }

    public String getResultCode() {
        return m_Result_Code;
    }

    public void setResultCode(String result_code) {
        this.m_Result_Code = result_code;
    }

    public String getResultMessage() {
        return m_Result_Msg;
    }

    public void setResultMessage(String result_msg) {
        this.m_Result_Msg = result_msg;
    }

}
