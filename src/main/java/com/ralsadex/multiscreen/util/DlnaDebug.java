package com.ralsadex.multiscreen.util;

import android.util.Log;

/**
 * Global switch for the DLNA debug log, off by default.
 */
public class DlnaDebug {

    /**
     * Static, so this is one switch for the whole process, read on every call.
     */
    private static boolean enabled = false;

    public static void on() {
        enabled = true;
    }

    public static void off() {
        enabled = false;
    }

    public static void debugMessage(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
