/*
 * Sends SDK debug messages to Logger.debug under one fixed tag.
 */
package cn.obvotor.logging;

public class DebugLog {
    private static final String TAG = "NgdsDebug";

    public static void log(String message) {
        Logger.debug(TAG, message);
    }
}
