/*
 * Computes MD5 digests of a file, a string or a byte array and renders them as lowercase hex. The
 * digest paths all end in toHexString, which walks the bytes through toHexRange and appendHexByte
 * using the shared hexDigits table. Each public method that builds a digest returns null instead
 * of throwing when MD5 is unavailable, and fileMd5 also returns null on a read failure.
 */
package com.welsabex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具类。
 * <p>
 * 通过十六进制字符数组 {@link #hexDigits} 实现字节到十六进制字符串的转换。
 */
public class Md5Utils {
	/** 十六进制字符查找表，用于将 0-15 的字节值转换为十六进制字符 */
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	/**
	 * 计算文件的 MD5 值（小写十六进制字符串）。
	 */
	public static String fileMd5(File file) {
		MessageDigest messagedigest;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[1024];
			// Streams the file in 1024-byte chunks so memory stays fixed whatever the file size; i
			// is the count actually read, which may be less than the buffer.
			for (int i; (i = in.read(buf)) != -1; ) {
				messagedigest.update(buf, 0, i);
			}
			return toHexString(messagedigest.digest());
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		// Reached only after a missing file or an I/O error, both of which are swallowed above.
		return null;
	}

	/** 计算字符串的 MD5 值 */
	public static String stringMd5(String string) {
		// getBytes() uses the platform default charset, so the digest follows that charset's
		// encoding of the text; a null string throws here.
		return bytesMd5(string.getBytes());
	}

	/** 将字节数组转为十六进制字符串（从 offset 开始，共 length 字节） */
	private static String toHexRange(byte bytes[], int offset, int length) {
		StringBuffer buffer = new StringBuffer(length * 2);
		for (int i = offset; i < (offset + length); i++) {
			appendHexByte(bytes[i], buffer);
		}
		return buffer.toString();
	}

	/** 将一个字节的高低 4 位分别转为十六进制字符追加到 StringBuffer */
	private static void appendHexByte(byte b, StringBuffer buffer) {
		// The masks stop sign extension of negative bytes: 0xA5 (-91) gives index 10 and then 5,
		// so it is written as "a5".
		buffer.append(hexDigits[(b & 0xf0) >> 4]);
		buffer.append(hexDigits[b & 0xf]);
	}

	/** 将字节数组转为完整的十六进制字符串 */
	private static String toHexString(byte bytes[]) {
		return toHexRange(bytes, 0, bytes.length);
	}
	
	
	/**
	 * 计算bytes的 MD5 值（小写十六进制字符串）。32位
	 */
	public static String bytesMd5(byte[] bytes) {
		MessageDigest messagedigest;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		messagedigest.update(bytes);
		return toHexString(messagedigest.digest());
	}
	
	

}
