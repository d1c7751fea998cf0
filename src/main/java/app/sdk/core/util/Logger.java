/*
 * Writes debug lines under one tag only while the debug flag is set, and toggleDebug flips that
 * flag at runtime.
 */
package app.sdk.core.util;

import android.util.Log;

/**
 * SDK log, silent until debug is turned on.
 */
public class Logger {

    public static final String TAG = "QuatetiaSDK";

    public static boolean debug = false;

    public static void log(String text) {
        if (debug) {
            // String.valueOf turns a null text into "null" instead of throwing.
            Log.d(TAG, String.valueOf(text));
        }
    }

    public static void toggleDebug() {
        debug = !debug;
        // Writes directly to Log, so the switch itself is logged even when debug has just been
        // turned off.
        Log.d(TAG, "debug " + debug);
    }
}
