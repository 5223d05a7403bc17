/*
 * Returns fixed strings naming a cipher algorithm, a charset and a key name.
 */
package com.galmenix.android.sdk.config.crypto;

public class CryptoConfig {
    public static String getAlgorithm(){
        return "DES";
    }

    public static String getCharset(){
        return "UTF-8";
    }

    public static String getKeyName() {
        return "pacs_des";
    }
}
