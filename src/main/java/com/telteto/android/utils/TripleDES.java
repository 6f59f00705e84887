/*
 * Encrypts and decrypts UTF-8 text with DES or triple DES in ECB mode with PKCS5 padding, carrying
 * the ciphertext as text through Base64Utils. The key string picks the algorithm: exactly 24
 * characters selects DESede and any other length selects single DES. getKey applies the same test,
 * so the cipher and the key always match. encrypt and decrypt undo each other only when both are
 * given the same key string.
 */
package com.telteto.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDES {

    public static String decrypt(String szStr, String szKey)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Null or empty input returns "" before the key is read, so an empty string round-trips
        // without any key check.
        if (szStr == null || szStr.length() == 0) {
            return "";
        }
        String algorithm = "DES/ECB/PKCS5Padding";
        // The test counts characters, not bytes, while the key bytes later come from getBytes() in
        // the platform default charset.
        if (szKey.length() == 24) {
            algorithm = "DESede/ECB/PKCS5Padding";
        }

        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, getKey(szKey));
        // A wrong key or altered input usually fails here with BadPaddingException rather than
        // returning garbled text.
        byte[] decrypted = cipher.doFinal(Base64Utils.base64Decode(szStr));

        return new String(decrypted, "UTF8");
    }

    public static String encrypt(String szStr, String szKey)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        if (szStr == null || szStr.length() == 0) {
            return "";
        }
        String algorithm = "DES/ECB/PKCS5Padding";
        if (szKey.length() == 24) {
            algorithm = "DESede/ECB/PKCS5Padding";
        }

        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(szKey));
        // PKCS5 pads to whole 8-byte blocks: a 5-byte string becomes one 8-byte block, and an
        // exact 8-byte string gets a second block made entirely of padding.
        byte[] encrypted = cipher.doFinal(szStr.getBytes("UTF8"));

        return Base64Utils.base64Encode(encrypted);
    }

    public static Key getKey(String szKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        // Uses the same 24-character rule as encrypt and decrypt, so the key type matches the
        // chosen algorithm.
        if (szKey.length() == 24) {
            return getTripleDesKey(szKey);
        }

        return getDesKey(szKey);
    }

    public static Key getDesKey(String szKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        // DESKeySpec uses only the first 8 bytes and throws InvalidKeyException when there are
        // fewer than 8.
        byte[] key = szKey.getBytes();
        DESKeySpec keySpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        return keyFactory.generateSecret(keySpec);
    }

    public static Key getTripleDesKey(String szKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] key = szKey.getBytes();
        // DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException when there are
        // fewer than 24.
        DESedeKeySpec keySpec = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

        return keyFactory.generateSecret(keySpec);
    }
}
