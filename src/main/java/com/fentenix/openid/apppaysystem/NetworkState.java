/*
 * Describes the device's connection as a connected flag, APN name, access point and network type,
 * and picks a server URL. fromNetworkInfo maps Android's NetworkInfo type and subtype into a new
 * state. resolveUrls tries a cached IP, the system DNS and an HTTP DNS service in turn, each time
 * for url1 before url2. At each step it asks a domain-lookup endpoint on that IP for the host's
 * address and rewrites the URL to use it. Each result goes to a shared preferences file keyed by
 * the original URL, so the next call starts from the last answer.
 */
package com.fentenix.openid.apppaysystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentenix.openid.service.network.HttpClient;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkState {

	private static NetworkState instance;

	public static synchronized NetworkState getInstance() {
		if (instance == null) {
			synchronized (NetworkState.class) {
				if (instance == null) {
					instance = new NetworkState();
				}
			}
		}
		return instance;
	}

	/**
	 * Returned for every null NetworkInfo and shared by all such calls, so it must not be changed
	 * through its public setters.
	 */
	private static final NetworkState EMPTY_STATE = new NetworkState(false, null, AccessPoint.NONE, NetworkType.NONE);

	/**
	 * Writes to the multi-process preferences file and does nothing when DeviceInfo has no
	 * context. It is also called with empty strings, which replaces an earlier cached value.
	 */
	private static void savePreference(String value, String key) {
		Context context = DeviceInfo.getInstance().getContext();
		if (null != context) {
			SharedPreferences preference = context.getSharedPreferences("statistics_preference", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Any failure to open or read the URL counts as unreachable, including bad syntax.
	 */
	private static boolean isUrlReachable(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.getContent();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns an empty string both when the key is absent and when no context is available, and
	 * resolveUrls treats that as no cache.
	 */
	private static String readPreference(String key) {
		Context context = DeviceInfo.getInstance().getContext();
		if (null != context) {
			SharedPreferences preference = context.getSharedPreferences("statistics_preference", Context.MODE_MULTI_PROCESS);
			return preference.getString(key, "");
		}
		return "";
	}

	/**
	 * Takes the fixed endpoint's path, swaps its query for dn=<host of url>, and sends it with
	 * url's protocol and port and the given ip as host. It then keeps the first comma-separated
	 * entry of the reply. Example: url with host h, port 8080 and ip x gives a request to
	 * x:8080/domain?dn=h. A reply of "y,z" then yields url rewritten to host y, with its port and
	 * path kept. Returns empty on a malformed URL or an empty first entry.
	 */
	private static String resolveDomainUrl(String ip, String url) {
		try {
			String dnsIp = "http://data.sdk.example:8048/domain?dn=data.sdk.example";
			URL dnsUrl = new URL(dnsIp);
			URL url2 = new URL(url);
			String domain = url2.getHost();
			String file = dnsUrl.getFile().replace(dnsUrl.getQuery(), "dn=" + domain);
			dnsUrl = new URL(url2.getProtocol(), ip, url2.getPort(), file);
			String content = HttpClient.getInstance().requestString(dnsUrl.toString(), "GET", null, true, null, 60000, 60000, domain);
			String[] ips = content.split(",");
			if (ips.length > 0) {
				String ipAddress = ips[0];
				if (!TextUtils.isEmpty(ipAddress)) {
					return new URL(url2.getProtocol(), ipAddress, url2.getPort(), url2.getFile()).toString();
				}
			}
		} catch (MalformedURLException e) {
		}
		return "";
	}

	private NetworkInfo networkInfo;
	private boolean connected;
	private String apnName;
	private NetworkType type;
	private AccessPoint accessPoint;

	/**
	 * An instance method that ignores this object's fields and builds a fresh state, so any
	 * instance can act as the factory. Mobile subtypes are grouped into 2G, 3G and 4G. Unknown
	 * mobile subtypes, and every type that is neither wifi nor mobile, become OTHERS. Example: a
	 * mobile connection with subtype LTE yields MOBILE_4G.
	 */
	public NetworkState fromNetworkInfo(NetworkInfo info) {
		if (info == null) {
			return EMPTY_STATE;
		}
		NetworkState ns = new NetworkState();
		ns.setConnected(info.isConnected());
		ns.setApnName(info.getExtraInfo());
		// getApnName turns a null extra info into an empty string, so forName never receives null
		// here.
		ns.setAccessPoint(AccessPoint.forName(ns.getApnName()));

		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			ns.setType(NetworkType.WIFI);
			ns.setNetworkInfo(info);
			break;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GPRS:
				ns.setType(NetworkType.MOBILE_2G);
				ns.setNetworkInfo(info);
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				ns.setType(NetworkType.MOBILE_3G);
				ns.setNetworkInfo(info);
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				ns.setType(NetworkType.MOBILE_4G);
				ns.setNetworkInfo(info);
				break;
			default:
				ns.setType(NetworkType.OTHERS);
				ns.setNetworkInfo(info);
				break;
			}
			break;
		default:
			ns.setType(NetworkType.OTHERS);
			ns.setNetworkInfo(info);
			break;
		}
		return ns;
	}

	public void setAccessPoint(AccessPoint accessPoint) {
		this.accessPoint = accessPoint;
	}

	public void setType(NetworkType type) {
		this.type = type;
	}

	public void setApnName(String apnName) {
		this.apnName = apnName;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	// 依次尝试缓存的IP、系统DNS和HTTPDNS解析，均失败时按可达性返回原地址
	public String[] resolveUrls(String url1, String url2) {
		// Returns a pair: a rewritten URL first and the original URL it was built from second.
		// Every attempt's result is saved under that URL's key, even an empty one, so a failed
		// step clears the stale cache. A MalformedURLException at any step skips all later steps
		// and goes to the fallback.
		try {
			String temp;
			if ((temp = readPreference(url1)) != null && !"".equals(temp)) {
				// The cached value is a URL rewritten earlier; only its host, an IP, is reused as
				// the lookup server.
				String domainUrl = resolveDomainUrl((new URL(temp)).getHost(), url1);
				savePreference(domainUrl, url1);
				if (domainUrl != null && !"".equals(domainUrl)) {
					return new String[] { domainUrl, url1 };
				}
			}
			if ((temp = readPreference(url2)) != null && !"".equals(temp)) {
				String domainUrl = resolveDomainUrl((new URL(temp)).getHost(), url2);
				savePreference(domainUrl, url2);
				if (domainUrl != null && !"".equals(domainUrl)) {
					return new String[] { domainUrl, url2 };
				}
			}
			temp = resolveDomainUrlByHost(url1);
			savePreference(temp, url1);
			if (temp != null && !"".equals(temp)) {
				return new String[] { temp, url1 };
			}
			temp = resolveDomainUrlByHost(url2);
			savePreference(temp, url2);
			if (temp != null && !"".equals(temp)) {
				return new String[] { temp, url2 };
			}
			temp = resolveDomainUrlByHttpDns(url1);
			savePreference(temp, url1);
			if (temp != null && !"".equals(temp)) {
				return new String[] { temp, url1 };
			}
			temp = resolveDomainUrlByHttpDns(url2);
			savePreference(temp, url2);
			if (temp != null && !"".equals(temp)) {
				return new String[] { temp, url2 };
			}
		} catch (MalformedURLException e) {
		}
		// The fallback returns one URL twice: url1 if a plain fetch of it succeeds, otherwise url2
		// without checking it.
		return isUrlReachable(url1) ? new String[] { url1, url1 } : new String[] { url2, url2 };
	}

	private String resolveDomainUrlByHost(String url) {
		try {
			// Uses the system resolver's address for the host as the lookup server; an unknown
			// host gives an empty string.
			InetAddress ia = InetAddress.getByName(new URL(url).getHost());
			return resolveDomainUrl(ia.getHostAddress(), url);
		} catch (UnknownHostException|MalformedURLException e) {
			return "";
		}
	}

	private String resolveDomainUrlByHttpDns(String url2) {
		try {
			String httpDnsUrl = "http://119.29.29.29/d?dn=" + new URL(url2).getHost() + ".&ip=1.1.1.1";
			// The reply body of the HTTP DNS query is passed unchanged as the lookup server host.
			String content = HttpClient.getInstance().requestString(httpDnsUrl, "GET", null, true, null, 60000, 60000, null);
			return resolveDomainUrl(content, url2);
		} catch (MalformedURLException e) {
			return "";
		}
	}

	public void setNetworkInfo(NetworkInfo info) {
		networkInfo = info;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getApnName() {
		// Null becomes empty, which lets equals compare APN names without a null check.
		if (apnName == null) {
			return "";
		}
		return apnName;
	}

	public NetworkType getType() {
		return type;
	}

	public AccessPoint getAccessPoint() {
		return accessPoint;
	}

	/**
	 * Starting state: disconnected, no APN, with type and access point NONE.
	 */
	private NetworkState() {
		connected = false;
		apnName = null;
		type = NetworkType.NONE;
		accessPoint = AccessPoint.NONE;
	}

	private NetworkState(boolean connected, String apnName, AccessPoint accessPoint, NetworkType type) {
		this.setConnected(false);
		this.setApnName(null);
		this.setAccessPoint(accessPoint);
		this.setType(type);
	}

	/**
	 * Compares the connected flag, type and APN name; the access point is not part of equality.
	 */
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof NetworkState) {
			NetworkState that = (NetworkState) o;
			return that.isConnected() == this.isConnected() && that.getType().equals(this.getType()) && that.getApnName().equals(this.getApnName());
		}
		return false;
	}

	public final String toString() {
		return "NetworkState [connected=" + connected + ", apnName=" + apnName + ", type=" + type + ", accessPoint=" + accessPoint + "]";
	}
}
