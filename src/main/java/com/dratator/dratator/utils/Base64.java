/*
 * Encodes bytes as standard Base64 text on a single line, with no line breaks.
 */
package com.dratator.dratator.utils;

public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
