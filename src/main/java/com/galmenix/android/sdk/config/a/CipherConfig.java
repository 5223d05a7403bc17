package com.galmenix.android.sdk.config.a;

/**
 * Key and cipher of the cached values (DesCipher uses an 8-byte IV, so a 64-bit-block cipher).
 */
public class CipherConfig {
    public static String getKey() {
        return "YOUR_KEY";
    }

    public static String getCharsetName() {
        // The charset is used for the key bytes and for the cached text.
        return "UTF-8";
    }

    public static String getAlgorithm() {
        return "DES/CBC/PKCS5Padding";
    }
}
