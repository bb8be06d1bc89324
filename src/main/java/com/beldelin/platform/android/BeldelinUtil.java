/*
 * Writes message to the Android debug log under tag.
 */
package com.beldelin.platform.android;

import android.util.Log;

public class BeldelinUtil {

    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }
}
