// Stand-in for NetEase mobsecurity's native SecruityInfo: a real DES cipher shared with the SDK server stand-in.
package com.netease.mobsecurity.interfacejni;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecruityInfo {
    private static final SecretKeySpec KEY = new SecretKeySpec("stubkey8".getBytes(StandardCharsets.UTF_8), "DES");

    public SecruityInfo(Context context) {
    }

    public String encryptStringToServer(String value) {
        return encrypt(value);
    }

    public String decryptStringFromServer(String value) {
        return decrypt(value);
    }

    // DES of the UTF-8 text as URL-safe Base64 without padding (it travels in headers and URLs).
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The reverse of encrypt; null when the text is not such a cipher text.
    public static String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            byte[] out = cipher.doFinal(Base64.getUrlDecoder().decode(cipherText.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
