package com.brivario.bbmanga.util;

/**
 * Base64 text of bytes, with no line breaks. Downloaded pages are named by it, and the readers
 * sort page files by the decoded names.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Decodes leniently, so any file name gives some bytes: characters outside the Base64
     * alphabet (padding included) are skipped, and a last lone character, which holds less than
     * a byte, is dropped.
     */
    public static byte[] decode(String text) {
        String clean = text.replaceAll("[^A-Za-z0-9+/]", "");
        if (clean.length() % 4 == 1) {
            clean = clean.substring(0, clean.length() - 1);
        }
        return android.util.Base64.decode(clean, android.util.Base64.DEFAULT);
    }
}
