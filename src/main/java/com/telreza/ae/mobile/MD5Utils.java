/*
 * Hashes a string's UTF-8 bytes with MD5 into a hex string.
 */
package com.telreza.ae.mobile;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5Utils {
	/** 32位小写十六进制的MD5 */
	public static String encrypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff drops the sign, so byte -1 prints "ff" and byte 10 prints "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the charset are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
