/*
 * Static helpers that read device identifiers and state for the terminal ID and network code; the
 * identifier getters map missing values to "" or a default, except that getImei can pass on a null
 * from getDeviceId.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceInfo {

	private static final String TAG = "DeviceInfo";

	public static String getTerminalId(Context ctx) {
		return TerminalIdStore.getTerminalId();
	}

	/**
	 * Scans up to 99 lines of /proc/cpuinfo for the first line containing "Serial" and returns the
	 * trimmed text after its first colon, e.g. "Serial : 00ab" gives "00ab"; keeps the default
	 * when nothing matches or reading fails.
	 */
	public static String getCpuSerial() {
		String str = "";
		String result = "0000000000000000";
		try {
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str == null) {
					break;
				}
				if (str.indexOf("Serial") > -1) {
					// 提取serial
					result = str.substring(str.indexOf(":") + 1, str.length())
							.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			DebugLog.logError(TAG, ex.toString());

		}
		return result;
	}

	/** 获取设备IMEI */
	public static String getImei(Context ctx) {
		TelephonyManager tm = ((TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE));
		String imei = "";
		try {
			// Exceptions, including a null TelephonyManager, leave "".
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		return imei;
	}

	public static String getAndroidId(Context context) {
		String ret = Settings.System.getString(context.getContentResolver(),
				Settings.System.ANDROID_ID);
		return ret == null ? "" : ret;
	}

	public static String getMacAddress(Context context) {
		String ret = "";
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// No WifiManager, no connection info or a null MAC each yield "".
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		ret = info == null ? "" : info.getMacAddress();
		return ret == null ? "" : ret;
	}

	/**
	 * Judge network is connected,
	 *
	 * @return if connected into network, return true, else return false
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as not connected.
		if (info != null && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/** 查看当前外置内存是否可用 */
	public static boolean isExternalStorageMounted() {
		String sdcard = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (sdcard.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

}
