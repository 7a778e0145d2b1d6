/*
 * Encodes bytes as URL-safe Base64 on one line, with no line breaks.
 */
package com.dalvozo.worm.helper.update;

import android.util.Base64;

/**
 * urlsafe_base64_encode
 */
public class Base64Util {
    public static String encode(byte[] body) {
        return Base64.encodeToString(body, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
