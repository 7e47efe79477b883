/*
 * Passes a tag and message straight to Android's Log.e.
 */
package com.ralbetec.jalnoren.android.ad.util;

import android.util.Log;

public class L {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
