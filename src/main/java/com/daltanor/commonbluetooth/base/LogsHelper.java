/*
 * Singleton that stores one string in the application's default SharedPreferences under a fixed
 * key; getInstance returns null until initialize has run, and later initialize calls are ignored.
 */
package com.daltanor.commonbluetooth.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LogsHelper {
    private static final String LOGS_KEY = "logsKey";
    public static LogsHelper helper;
    private static SharedPreferences prefs;

    public static void initialize(Application application) {
        if(helper == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(application);
            helper = new LogsHelper();
        }

    }

    private LogsHelper() {
    }

    public void setKey(String key) {
        // commit writes synchronously on the calling thread.
        prefs.edit().putString("logsKey", key).commit();
    }

    public String getStringKey() {
        // Empty string when nothing has been stored.
        return prefs.getString("logsKey", "");
    }

    public static LogsHelper getInstance() {
        return helper;
    }
}
