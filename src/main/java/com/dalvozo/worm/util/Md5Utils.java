/*
 * Computes MD5 digests: md5 encodes the string as UTF-8, hashes the bytes with digest and turns
 * them into lowercase hex through toHex.
 */
package com.dalvozo.worm.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Md5Utils {

    public static String md5(String str) {
        // Null or empty input gives an empty string, not the hash of an empty string.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return toHex(digest(str.getBytes("UTF-8"))).toLowerCase(Locale.US);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static byte[] digest(byte[] bytes) {
        // Null or empty input returns null, which toHex turns into an empty string.
        if (null == bytes || bytes.length == 0) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        return HexUtils.encodeHex(bytes, true);
    }
}
