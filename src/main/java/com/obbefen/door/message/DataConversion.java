/*
 * Static helpers that log bytes as hex, convert between UTF-8 bytes and strings, and format MAC
 * bytes as hex text.
 */
package com.obbefen.door.message;

import android.util.Log;

import java.nio.charset.Charset;

/**
 * Byte and text conversions for message bodies.
 */
public class DataConversion {
    private static final String TAG = "DataConversion";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Logs one line: the tag, then each byte as two hex digits. For example, {0x0A, (byte) 0xFF}
     * gives "tag 0A FF". A null array logs "tag null".
     */
    public static void printHexString(String tag, byte[] data) {
        if (data == null) {
            Log.d(TAG, tag + " null");
            return;
        }
        StringBuilder sb = new StringBuilder(tag);
        for (byte b : data) {
            sb.append(String.format(" %02X", b & 0xFF));
        }
        Log.d(TAG, sb.toString());
    }

    /**
     * Decodes only the first len bytes; a len beyond the array's length throws.
     */
    public static String UTF8ByteToString(byte[] bytes, int len) {
        return new String(bytes, 0, len, UTF8);
    }

    public static byte[] StringToUTF8Byte(String text) {
        return text.getBytes(UTF8);
    }

    /**
     * 6 bytes to "AA:BB:CC:DD:EE:FF".
     */
    public static String binaryArrayToMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        // Works for an array of any length, not only 6; an empty array gives "".
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 6 bytes to "AABBCCDDEEFF".
     */
    public static String binaryArray2mac(byte[] mac) {
        // Strips the colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        return binaryArrayToMac(mac).replace(":", "");
    }
}
