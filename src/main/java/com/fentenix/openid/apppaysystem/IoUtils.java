/*
 * Closes a Reader quietly: null is ignored and an IOException from close is swallowed.
 */
package com.fentenix.openid.apppaysystem;

import java.io.IOException;
import java.io.Reader;

public final class IoUtils {

	private IoUtils() {
	}

	/**
	 * 关闭Reader，忽略关闭时的异常
	 */
	public static void closeReader(Reader reader) {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException ignored) {
		}
	}
}
