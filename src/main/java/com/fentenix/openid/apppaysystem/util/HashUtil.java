/*
 * Produces lowercase hex SHA-1 digests of UTF-8 text, returning null for null input or when the
 * algorithm is unavailable.
 */
package com.fentenix.openid.apppaysystem.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

	private HashUtil() {
	}

	/**
	 * 返回字符串(UTF-8)的SHA-1摘要，小写十六进制
	 */
	public static String hash(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking after the shift drops the sign extension: byte 0xA3 gives high nibble a
				// and low nibble 3, so the 20 digest bytes yield 40 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
