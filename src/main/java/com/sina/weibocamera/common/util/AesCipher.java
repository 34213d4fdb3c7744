/*
 * Decrypts Base64 text with AES in CBC mode using PKCS7 padding. The constructor derives a 32-byte
 * key from a SHA-256 hash of a fixed string and builds a fixed IV; decrypt reuses the one Cipher,
 * re-initialising it on each call.
 */
package com.sina.weibocamera.common.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private final Cipher cipher;
    private final SecretKeySpec keySpec;
    private AlgorithmParameterSpec ivSpec;

    public AesCipher() throws Exception {
        // hash password with SHA-256 and use the full 256-bit output as key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update("AES_PASSWORD_PLACEHOLDER".getBytes("UTF-8"));
        // SHA-256 gives exactly 32 bytes, so the copy takes the whole digest and the key is
        // AES-256.
        byte[] keyBytes = new byte[32];
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        keySpec = new SecretKeySpec(keyBytes, "AES");
        ivSpec = createIv();
    }

    /**
     * The IV is 16 bytes, the AES block size, and is created once, so every decrypt call uses the
     * same IV.
     */
    private AlgorithmParameterSpec createIv() {
        final byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0x00);
        return new IvParameterSpec(iv);
    }

    public String decrypt(String ciphertext) {
        // Starts out as the input, so on any failure (bad Base64, wrong padding, bad key) the
        // caller gets the original text back instead of an exception.
        String callbackSt = ciphertext;
        try {
            // Init comes before doFinal on each call, which resets the cipher's state left by the
            // previous call.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decodebyte = Base64.decode(ciphertext, Base64.DEFAULT);
            byte[] plainbyte = cipher.doFinal(decodebyte);
            callbackSt = new String(plainbyte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callbackSt;
    }
}
