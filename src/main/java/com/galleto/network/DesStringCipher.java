package com.galleto.network;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts Base64 DES strings. The key given to create is first transformed by encodeKey, and that
 * result is what DESKeySpec receives.
 */
public class DesStringCipher {
    private final String key;

    private DesStringCipher(String key) {
        this.key = encodeKey(key);
    }

    public static DesStringCipher create(String key) {
        return new DesStringCipher(key);
    }

    /**
     * Creates a secret key to decrypt data based on configured key
     *
     * @return secret key
     * @throws RuntimeException         if key is blank
     * @throws NoSuchAlgorithmException if algorithm definition is not found
     */
    private SecretKey createSecretKey()
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {

        if (key == null || key.trim().length() == 0) {
            throw new RuntimeException(
                    "QCipher ERROR - missing key!"
            );
        }
        // DESKeySpec uses the first 8 bytes and throws for fewer. decrypt then returns its input
        // unchanged.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(keySpec);
    }

    /**
     * The key is lowercased, reversed, and each char is written as the decimal of (c - 'a' + 7).
     * For example, "ab" gives "87". Chars below 'a' produce negative numbers with a '-' sign. A
     * null key throws here.
     */
    private String encodeKey(String key) {
        StringBuilder wKey = new StringBuilder();
        key = key.toLowerCase();
        key = reverse(key);
        for (int i = 0; i < key.length(); i++) {
            wKey.append(key.charAt(i) - 'a' + 7);
        }
        return wKey.toString();
    }

    private String reverse(String key) {
        if (key == null || key.trim().length() == 0) {
            return key;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = key.length() - 1; i >= 0; i--) {
            sb.append(key.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Decrypts a Base64-encoded string
     *
     * @param str the string to decrypt
     * @return the decrypted string, or the same string in case decryption fails
     */
    public final String decrypt(String str) {
        try {
            if (str == null || str.trim().length() == 0) {
                return str;
            }
            Cipher desCipher;
            desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, createSecretKey());
            byte[] clearText = desCipher.doFinal(Base64.decode(str.getBytes(), Base64.DEFAULT));
            return new String(clearText, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

}
