/*
 * Stand-in for Urban Airship's Logger: writes to android.util.Log under the tag "UALib".
 */
package com.urbanairship;

import android.util.Log;

public class Logger {

    private static final String TAG = "UALib";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
