/*
 * Encrypts or decrypts byte arrays of any length with an RSA public key given as Base64 X.509
 * (SubjectPublicKeyInfo) text. Both methods decode the key the same way, cut the input into
 * fixed-size blocks, run each block through its own PKCS#1 doFinal and concatenate the outputs in
 * order. With a 1024-bit key, encryptWithPublicKey therefore emits whole 128-byte blocks, which
 * decryptWithPublicKey splits again at the same size. Empty input skips the loop and yields an
 * empty array, while a malformed key or an oversized block ends in an exception.
 */
package com.welsabex.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA 工具类（公钥加密/解密）。
 */
public class RsaUtils {

	/**
	 * 使用 RSA 公钥对字节数据进行加密
	 * @param data 待加密的字节数据
	 * @param key Base64 格式的 RSA 公钥
	 * @return 加密后的字节数据
	 */
	public static byte[] encryptWithPublicKey(byte[] data, String key) throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException {
		byte[] decoded = Base64.decode(key, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(decoded));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		byte[] cache;
		// 117 is the 128-byte modulus of a 1024-bit key minus the 11 bytes that PKCS#1 v1.5
		// padding needs, so a longer block would fail in doFinal.
		int blockSize = 117; // RSA 公钥加密分段大小

		int i = 0;
		while (inputLen - offset > 0) {
			if (inputLen - offset > blockSize) {
				cache = cipher.doFinal(data, offset, blockSize);
			} else {
				cache = cipher.doFinal(data, offset, inputLen - offset);
			}
			out.write(cache, 0, cache.length);
			i++;
			// Offsets advance by whole blocks: 300 bytes are sent as 117, 117 and 66, and each of
			// these gives one ciphertext block.
			offset = i * blockSize;
		}

		byte[] result = out.toByteArray();
		out.close();
		return result;
	}

	/**
	 * 使用 RSA 公钥对字节数据进行解密
	 * @param data 待解密的字节数据
	 * @param key Base64 格式的 RSA 公钥
	 * @return 解密后的字节数据
	 */
	public static byte[] decryptWithPublicKey(byte[] data, String key) throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException {
		byte[] decoded = Base64.decode(key, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(decoded));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pubKey);

		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		byte[] cache;
		// Each 128-byte slice here is one ciphertext block; for example, 384 bytes decrypt as
		// three blocks, and the plaintext pieces are joined in order.
		int blockSize = 128; // RSA 公钥解密分段大小（比加密大 11 字节）

		int i = 0;
		while (inputLen - offset > 0) {
			if (inputLen - offset > blockSize) {
				cache = cipher.doFinal(data, offset, blockSize);
			} else {
				cache = cipher.doFinal(data, offset, inputLen - offset);
			}
			out.write(cache, 0, cache.length);
			i++;
			offset = i * blockSize;
		}

		byte[] result = out.toByteArray();
		out.close();
		return result;
	}

}
