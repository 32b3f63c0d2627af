/*
 * Computes an MD5 hex digest of a string, returning an empty string if the MD5 algorithm cannot be
 * loaded.
 */
package com.fentenix.openid.channel.util;

import java.security.MessageDigest;

/**
 * <p>
 * Description : MD5摘要工具类
 * </p>
 */
public class Md5Util {
	/**
	 * 计算字符串的MD5摘要，返回小写十六进制字符串；key未使用
	 */
	public static String md5(String input, String key) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cast to one byte, which keeps only its low 8 bits, so ASCII input hashes
		// the same as its UTF-8 form while wider characters do not.
		char[] charArray = input.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns a signed byte like -1 into 255, and the zero padding keeps
			// two digits per byte, so 10 becomes '0a' and the output is always 32 characters.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}

}
