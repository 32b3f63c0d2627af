/*
 * Stateless view of the system default HTTP proxy host and port, read from android.net.Proxy on
 * every call.
 */
package com.fentenix.openid.service.network;

import android.net.Proxy;

/**
 * 系统设置的HTTP代理，每次取值时读取
 */
public class ProxyConfig {

	public static final ProxyConfig DEFAULT = new ProxyConfig();

	private ProxyConfig() {
	}

	public String getHost() {
		return Proxy.getDefaultHost();
	}

	public int getPort() {
		return Proxy.getDefaultPort();
	}
}
