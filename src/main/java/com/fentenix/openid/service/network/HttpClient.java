/*
 * Singleton helper that sends one HTTP request per call through HttpURLConnection and reduces the
 * outcome to a status code or a body string. Both public methods go through open, which picks a
 * proxy, sets timeouts, redirects and the optional x-online-host header, and writes any POST body.
 * Each caller then reads what it needs and disconnects in a finally block. Failures are logged and
 * returned as -1 or "" rather than thrown.
 */
package com.fentenix.openid.service.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 统计用的简单HTTP客户端
 */
public class HttpClient {

	private static final String TAG = "HttpClient";

	private static HttpClient instance;

	/**
	 * Lazily creates the single instance; synchronized so two concurrent first calls cannot create
	 * two.
	 */
	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * 发送请求并返回状态码，出错时返回-1
	 */
	public int requestCode(String url, String method, byte[] data, boolean followRedirects, ProxyConfig proxy,
			int connectTimeout, int readTimeout, String host) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, method, data, followRedirects, proxy, connectTimeout, readTimeout, host);
			// Any status, including 4xx or 5xx, is returned as-is; only an exception gives -1.
			return conn.getResponseCode();
		} catch (Exception e) {
			Log.e(TAG, "request " + url + " failed: " + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 发送请求并返回应答内容，出错或非2xx时返回""
	 */
	public String requestString(String url, String method, byte[] data, boolean followRedirects, ProxyConfig proxy,
			int connectTimeout, int readTimeout, String host) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, method, data, followRedirects, proxy, connectTimeout, readTimeout, host);
			// A non-2xx status returns "" without reading the body, the same value an exception or
			// an empty 2xx body gives.
			if (!isSuccessCode(conn.getResponseCode())) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// Bytes are gathered first and decoded once as UTF-8, so a multibyte character
				// split across two 4096-byte reads stays intact.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "request " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public boolean isSuccessCode(int code) {
		return code >= 200 && code < 300;
	}

	/**
	 * 建立连接并写出请求体。proxy为null时不指定代理(由JVM的代理设置决定)；
	 * host不为空时以x-online-host头带上原域名(HttpURLConnection不允许改Host头)
	 */
	private HttpURLConnection open(String url, String method, byte[] data, boolean followRedirects,
			ProxyConfig proxy, int connectTimeout, int readTimeout, String host) throws IOException {
		URL target = new URL(url);
		HttpURLConnection conn;
		String proxyHost = proxy == null ? null : proxy.getHost();
		if (proxyHost != null && proxyHost.length() > 0) {
			// A non-positive proxy port falls back to 80, e.g. a host with port -1 is reached at
			// host:80.
			int port = proxy.getPort() > 0 ? proxy.getPort() : 80;
			conn = (HttpURLConnection) target.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port)));
		} else {
			conn = (HttpURLConnection) target.openConnection();
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setInstanceFollowRedirects(followRedirects);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		if (host != null && host.length() > 0) {
			conn.setRequestProperty("x-online-host", host);
		}
		// A body is sent only for POST with non-null data; fixed-length mode sends its exact
		// length, e.g. 120 for a 120-byte array, and the body is already written when open
		// returns.
		if (data != null && "POST".equalsIgnoreCase(method)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
		}
		return conn;
	}
}
