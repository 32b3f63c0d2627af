/*
 * Non-instantiable holder for the HttpProxyMode enum.
 */
package com.fentenix.openid.service.network;

public final class Http {

	private Http() {
	}

	/**
	 * 连接方式：未尝试、直连、经代理
	 */
	public enum HttpProxyMode {
		NeverTry, Direct, ViaProxy
	}
}
