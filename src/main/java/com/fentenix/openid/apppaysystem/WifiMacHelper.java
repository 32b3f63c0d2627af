/*
 * Reads the Wi-Fi BSSID and MAC address from the current WifiInfo, holding a class-wide lock. The
 * BSSID is read again on every call. The MAC address stays in a static field after the first
 * lookup that finds Wi-Fi info.
 */
package com.fentenix.openid.apppaysystem;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiMacHelper {

	private static volatile String macAddress;
	private static volatile String bssid;

	/**
	 * Returns def when there is no Wi-Fi service or no connection info. Callers pass the literal
	 * "N/A" and test the result with != because equal string literals are the same object.
	 */
	private static Object getWifiInfoOrDefault(Object def) {
		WifiManager wifiManager = (WifiManager) DeviceInfo.getInstance().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return def;
		}
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifiManager.getConnectionInfo();
		} catch (Exception e) {
			wifiInfo = null;
		}
		if (wifiInfo == null) {
			return def;
		}
		return wifiInfo;
	}

	public static String getBssid() {
		synchronized (WifiMacHelper.class) {
			Object wifiInfoOrDefault = getWifiInfoOrDefault("N/A");
			if (wifiInfoOrDefault != "N/A") {
				bssid = ((WifiInfo) wifiInfoOrDefault).getBSSID();
				if (bssid == null) {
					bssid = "N/A";
				}
			} else {
				bssid = null;
			}
		}
		return bssid;
	}

	public static String getMacAddress() {
		// A null cache means either not fetched yet or no Wi-Fi info last time, so the lookup runs
		// again. A cached N/A, stored when the MAC was null, is not retried.
		if (macAddress == null) {
			synchronized (WifiMacHelper.class) {
				if (macAddress == null) {
					fetchMacAddress();
				}
			}
		}

		// N/A, the all-zero address and the all-ones address are all reported as null; the
		// all-ones check ignores case.
		if ("N/A".equals(macAddress) || "00:00:00:00:00:00".equals(macAddress) || "FF:FF:FF:FF:FF:FF".equalsIgnoreCase(macAddress)) {
			return null;
		}

		return macAddress;
	}

	public static String fetchMacAddress() {
		synchronized (WifiMacHelper.class) {
			Object wifiInfoOrDefault = getWifiInfoOrDefault("N/A");
			if (wifiInfoOrDefault != "N/A") {
				macAddress = ((WifiInfo) wifiInfoOrDefault).getMacAddress();
				if (macAddress == null) {
					macAddress = "N/A"; // 获取失败的缓存一下,下次直接使用
				}
			} else {
				macAddress = null;
			}
		}
		return macAddress;
	}
}
