/*
 * Compares WebBase64's encode and decode with java.util.Base64 as the reference. The second
 * argument is the line length: 76 where wrapped output is expected, 0 where no wrapping matters.
 * The flag values copy android.util.Base64's bits. Decode's boolean argument and the URL_SAFE flag
 * each select the URL-safe alphabet, and input that fits neither the chosen alphabet nor the
 * padding rules decodes to null.
 */
package com.common.jnilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** WebBase64 against java.util.Base64, with android.util.Base64's flags. */
@RunWith(RobolectricTestRunner.class)
public class WebBase64Test {
    /**
     * The same bit values as android.util.Base64's flags, so they can be combined and passed
     * exactly as the app would.
     */
    private static final int NO_PADDING = 1;
    private static final int NO_WRAP = 2;
    private static final int CRLF = 4;
    private static final int URL_SAFE = 8;

    private final WebBase64 mBase64 = WebBase64.getInstance();

    @Test
    public void encodesAndDecodes() {
        // Non-ASCII text checks that strings are converted to and from UTF-8 in both directions.
        String text = "h\u00e9llo w\u00f6rld \u4e16\u754c";
        String encoded = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        assertEquals(encoded, mBase64.base64Encode(text, 76, NO_WRAP));
        assertEquals(text, mBase64.base64Decode(encoded, 76, 0, false));
    }

    @Test
    public void flagsChooseWrappingPaddingAndAlphabet() {
        // 60 bytes encode to 80 characters, more than 76, so the wrapped output breaks once and
        // the separator (LF, or CRLF with the CRLF flag) appears.
        String long60 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWX";
        byte[] bytes = long60.getBytes(StandardCharsets.UTF_8);
        String lf = Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(bytes);
        assertEquals(lf, mBase64.base64Encode(long60, 76, 0));
        assertEquals(Base64.getMimeEncoder(76, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(bytes),
                mBase64.base64Encode(long60, 76, CRLF));
        assertEquals(long60, mBase64.base64Decode(lf, 76, 0, false));

        // Two bytes normally encode to "Pz8="; NO_PADDING drops the '=', and decoding still
        // accepts the unpadded form.
        assertEquals("Pz8", mBase64.base64Encode("??", 0, NO_PADDING));
        assertEquals("??", mBase64.base64Decode("Pz8", 0, 0, false));
        // The bytes of "??>" are 0x3F3F3E, whose last six bits are 62: '+' in the standard
        // alphabet and '-' in the URL-safe one, while "???" ends in 63, '/' or '_'.
        assertEquals("Pz8-", mBase64.base64Encode("??>", 0, URL_SAFE));
        assertEquals("???", mBase64.base64Decode("Pz8_", 0, 0, true));
        assertEquals("???", mBase64.base64Decode("Pz8_", 0, URL_SAFE, false));
    }

    @Test
    public void anythingElseDecodesToNull() {
        // Each input must be refused as a whole: '_' without URL-safe decoding, '/' with it, a '$'
        // outside both alphabets, one leftover character after a full group, and padding in front
        // of data.
        assertNull(mBase64.base64Decode("Pz8_", 0, 0, false));
        assertNull(mBase64.base64Decode("Pz8/", 0, 0, true));
        assertNull(mBase64.base64Decode("a$b=", 0, 0, false));
        assertNull(mBase64.base64Decode("Pz8/P", 0, 0, false));
        assertNull(mBase64.base64Decode("Pz=8", 0, 0, false));
    }
}
