/*
 * Turns bytes into hex text, in lower or upper case digits.
 */
package com.dalvozo.worm.util;

public class HexUtils {
    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits per byte, high nibble first.
     */
    public static String encodeHex(byte[] bytes, boolean lowerCase) {
        char[] digits = lowerCase ? LOWER : UPPER;
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends a negative byte, so & 0xf keeps only the nibble. Byte -1
            // gives 15 for both digits, hence "ff".
            out[2 * i] = digits[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = digits[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
