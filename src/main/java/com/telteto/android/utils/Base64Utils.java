package com.telteto.android.utils;

import android.util.Base64;

/**
 * Base64 text for TripleDES's cipher bytes (no line breaks).
 */
public class Base64Utils {

    /**
     * NO_WRAP keeps the text on one line; otherwise Android breaks it every 76 characters.
     */
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
