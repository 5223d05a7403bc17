/*
 * Encrypts text into unpadded Base64 ciphertext for the cache, and decrypt reverses it. Both build
 * a fresh IV, key spec and Cipher on every call from the algorithm, key and charset that
 * CipherConfig supplies. A round trip therefore succeeds only if both sides run with the same
 * config. Any failure, such as bad Base64 or a wrong key, propagates as an exception to the
 * caller.
 */
package com.galmenix.android.sdk.module.common.cache;

import android.util.Base64;

import com.galmenix.android.sdk.config.a.CipherConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class DesCipher {
    private static byte[] iv = {0,0,0,0,0,0,0,0};

    static String decrypt(String content) throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // The key bytes are the configured key string encoded in the configured charset.
        SecretKeySpec keySpec = new SecretKeySpec(CipherConfig.getKey().getBytes(CipherConfig.getCharsetName()), CipherConfig.getAlgorithm());
        Cipher cipher = Cipher.getInstance(CipherConfig.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // The NO_PADDING flag must match the one encrypt used, or the Base64 bytes will not decode
        // to the original ciphertext.
        byte[] ret = cipher.doFinal(Base64.decode(content, Base64.NO_PADDING));
        return new String(ret, CipherConfig.getCharsetName());
    }

    static String encrypt(String raw) throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(CipherConfig.getKey().getBytes(CipherConfig.getCharsetName()), CipherConfig.getAlgorithm());
        Cipher cipher = Cipher.getInstance(CipherConfig.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte encrypted [] = cipher.doFinal(raw.getBytes(CipherConfig.getCharsetName()));
        return Base64.encodeToString(encrypted, Base64.NO_PADDING);
    }
}
