/*
 * Hashes the UTF-8 bytes of a string with MessageDigest MD5 and writes the 16-byte digest as 32
 * lowercase hex characters, high nibble first.
 */
package com.dalvidex.gongzibao.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，返回 32 位小写十六进制字符串
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String GetMD5Code(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask undoes sign extension of the shifted byte, so 0xA7 gives 'a' and then
				// '7'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
