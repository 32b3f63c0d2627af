/*
 * Wraps javax.crypto AES so callers can encrypt or decrypt byte arrays with a raw key, and
 * produces a 16-character key string made of letters and digits. The byte[] overloads wrap the key
 * in a SecretKeySpec, and the two-argument overloads fix the transformation to
 * AES/ECB/PKCS5Padding, so every path ends in one Cipher init and doFinal call.
 */
package com.fentenix.openid.channel.util;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	/**
	 * Shuffled by generateRandomKey; its 62 characters are single bytes, so a byte prefix maps
	 * one-to-one onto characters.
	 */
	private static String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Number of shuffled characters kept, each one byte here, which matches the 128-bit AES key
	 * size.
	 */
	private static int keyLength = 16;
	/**
	 * 已生成的随机key，生成后重复使用
	 */
	private static String cachedKey;

	/**
	 * Shuffles a copy of the alphabet by swapping each position with a SecureRandom pick, then
	 * keeps the first 16 characters. The result is cached, so later calls return the same key.
	 */
	public static String generateRandomKey() {
		if (cachedKey != null) {
			return cachedKey;
		}
		byte[] alphabetArr = alphabet.getBytes();
		Random random = new SecureRandom();
		for (int i = 0; i < alphabetArr.length; i++) {
			int pick = random.nextInt(alphabetArr.length);
			byte temp = alphabetArr[i];
			alphabetArr[i] = alphabetArr[pick];
			alphabetArr[pick] = temp;
		}
		cachedKey = new String(alphabetArr, 0, keyLength);
		return cachedKey;
	}

	/**
	 * SecretKeySpec rejects a null or empty array; whether the length suits AES (16, 24 or 32
	 * bytes) is checked later by Cipher.init.
	 */
	private static Key createAesKey(byte[] raw) {
		return new SecretKeySpec(raw, "AES");
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return encrypt(data, key, "AES/ECB/PKCS5Padding");
	}

	public static byte[] encrypt(byte[] data, byte[] key, String transformation)
			throws Exception {
		return encrypt(data, createAesKey(key), transformation);
	}

	public static byte[] encrypt(byte[] data, Key key, String transformation)
			throws Exception {
		// A new Cipher is made on each call, so no cipher state is shared between calls; a bad key
		// or bad padding reaches the caller as an exception.
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return decrypt(data, key, "AES/ECB/PKCS5Padding");
	}

	public static byte[] decrypt(byte[] data, byte[] key, String transformation)
			throws Exception {
		return decrypt(data, createAesKey(key), transformation);
	}

	public static byte[] decrypt(byte[] data, Key key, String transformation)
			throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
