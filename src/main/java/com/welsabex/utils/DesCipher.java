/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, using the password's
 * bytes as the key. Public methods convert strings and Base64 to bytes and call the private
 * encryptBytes and decryptBytes pair, which build the key and cipher the same way on every call.
 * Encryption takes bytes in the platform default charset and decryption uses UTF-8; on Android the
 * default charset is UTF-8.
 */
package com.welsabex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具
 */
public class DesCipher {

    private static byte[] decryptBytes(byte[] dataBytes, byte[] decryptBytes)
        throws InvalidKeyException, NoSuchAlgorithmException,
        InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom random = new SecureRandom();
        // DESKeySpec reads only the first 8 bytes: shorter keys throw InvalidKeyException and
        // longer ones are cut, so "12345678" and "12345678xyz" act as the same key.
        DESKeySpec desKey = new DESKeySpec(decryptBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // ECB takes no IV; the SecureRandom is only passed through to init.
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);

        // A wrong key or corrupted data usually surfaces here as BadPaddingException.
        return cipher.doFinal(dataBytes);
    }

    public static String encryptToBase64(String content, String password)
        throws InvalidKeyException, NoSuchAlgorithmException,
        InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encryptedBytes = encryptBytes(content.getBytes(), password.getBytes());

        // Base64.DEFAULT wraps long lines and ends with a newline; decoding with DEFAULT accepts
        // that back.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    private static byte[] encryptBytes(byte[] dataBytes, byte[] pwdBytes)
        throws InvalidKeyException, NoSuchAlgorithmException,
        InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom random = new SecureRandom();
        DESKeySpec desKey = new DESKeySpec(pwdBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, random);

        // Output is the input length rounded up to the next multiple of 8: 5 bytes give 8, and 8
        // bytes give 16 because a full padding block is added.
        return cipher.doFinal(dataBytes);
    }

    public static String decryptFromBase64(String encryptedBase64Content, String password)
        throws UnsupportedEncodingException, InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {

        // Null content returns null instead of throwing; a null password still throws.
        if (encryptedBase64Content == null) {
            return null;
        }

        byte[] encryptedBytes = Base64.decode(encryptedBase64Content, Base64.DEFAULT);
        byte[] resultBytes = decryptBytes(encryptedBytes, password.getBytes("UTF-8"));

        return new String(resultBytes, "UTF-8");
    }

    public static String decryptToString(byte[] encryptedBytes, String password)
        throws UnsupportedEncodingException, InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {

        // Null bytes return null; a null password still throws.
        if (encryptedBytes == null) {
            return null;
        }

        byte[] resultBytes = decryptBytes(encryptedBytes, password.getBytes("UTF-8"));

        return new String(resultBytes, "UTF-8");
    }

    public static byte[] encryptToBytes(String content, String password)
        throws InvalidKeyException, NoSuchAlgorithmException,
        InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {

        return encryptBytes(content.getBytes(), password.getBytes());
    }
}
