package cn.org.bjca.anysign.android.api.exceptions;

import android.util.Log;

/**
 * The component's log, under the tag "AnySign".
 */
public class AnySignLogger {
    private static final String TAG = "AnySign";

    public static void w(String message) {
        Log.w(TAG, message);
    }

    /** A failure's whole message, kept even when it spans several lines. */
    public static void w_full(String message) {
        for (String line : message.split("\n")) {
            Log.w(TAG, line);
        }
    }

    /** Logs again at debug level when the tag is set to log it; as a warning when warn is set. */
    public static void saveLogIfDebug(String message, boolean warn) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.println(warn ? Log.WARN : Log.DEBUG, TAG, message);
        }
    }
}
