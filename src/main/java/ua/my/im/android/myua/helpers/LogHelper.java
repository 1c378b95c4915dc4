/*
 * Logging gate: isDebugMode is false and this class has no setter for it, so d() writes nothing.
 */
package ua.my.im.android.myua.helpers;

import android.util.Log;

public class LogHelper {

    private static boolean isDebugMode = false;

    public static void d(String TAG, final String message) {
        if (isDebugMode) {
            Log.d(TAG, message);
        }
    }
}
