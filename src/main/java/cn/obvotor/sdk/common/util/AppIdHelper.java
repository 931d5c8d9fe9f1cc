/*
 * Converts between strings and bytes. The app id is the package name, text becomes UTF-8 bytes,
 * and bytes become hex.
 */
package cn.obvotor.sdk.common.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class AppIdHelper {

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Lowercase hex, two characters a byte.
     */
    public static String bytesToString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // b & 0xff gives 0 to 255, so the byte -1 prints as ff, and 32 bytes give 64
            // characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
