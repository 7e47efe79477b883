/*
 * Writes a message to the Android debug log under one fixed tag.
 */
package com.jalnoren.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "jalnoren";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
