/*
 * Stand-in for the Shipbook remote-logging SDK (io.shipbook.shipbooksdk), which no registry serves.
 * Only the call the project makes is here; it writes to logcat instead of a remote log service.
 */
package io.shipbook.shipbooksdk;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
