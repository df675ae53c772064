/*
 * Wraps native Base64 encoding and decoding behind one lazily created shared instance; loading the
 * class loads the native library first, so the native methods are bound before use.
 */
package com.common.jnilib;

import android.util.Log;

public class WebBase64 {

    private static WebBase64 wb = null;

    public static WebBase64 getInstance() {
        if (wb == null) {
            synchronized (WebBase64.class) {
                if (wb == null) {
                    wb = new WebBase64();
                }
            }
        }

        return wb;
    }

    static {
        Log.i("WebBase64", "Loading webbase64 JNI");
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("webbase64");
    }

    public native String base64Encode(String src, int wrappedCols, int encodeFlag);

    public native String base64Decode(String src, int wrappedCols, int decodeFlag, boolean isUrlSafe);
}
