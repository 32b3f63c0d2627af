/*
 * Process-wide volatile flag deciding whether statistics device data includes the last known
 * location.
 */
package com.fentenix.openid.service.info;

/**
 * 设备信息上报开关
 */
public class DeviceInfo {

	// 是否在统计头中带上定位信息
	private static volatile boolean useGps = false;

	public static void setUseGps(boolean use) {
		useGps = use;
	}

	public static boolean isUseGps() {
		return useGps;
	}
}
