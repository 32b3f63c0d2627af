/*
 * Wraps Android Base64 and an MD5 helper: encoding writes no line breaks, and the default decode
 * mode accepts them.
 */
package com.fentenix.openid.crypto;

import android.util.Base64;

import com.fentenix.openid.channel.util.Md5Util;

/**
 * Base64编解码与消息摘要
 */
public class Base64Codec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * 消息签名使用的MD5摘要
	 */
	public static String digest(String data) {
		return Md5Util.md5(data, "UTF-8");
	}
}
