/*
 * Answers questions about connectivity and foreground state using the context held by DeviceInfo.
 * Each network query reads the active network again through getActiveNetworkInfo. That method
 * turns a missing context, a missing service or a failed lookup into null. Each public method then
 * maps that null to false or null, or passes it on for NetworkState to classify.
 */
package com.fentenix.openid.apppaysystem;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 应用与网络的当前状态
 */
public final class AppStatus {

	private AppStatus() {
	}

	private static NetworkInfo getActiveNetworkInfo() {
		Context context = DeviceInfo.getInstance().getContext();
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			// 缺少ACCESS_NETWORK_STATE权限时按无网络处理
			return null;
		}
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否是WIFI
	 */
	public static boolean isWifi() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 本应用的进程是否在前台
	 */
	public static boolean isAppInForeground() {
		Context context = DeviceInfo.getInstance().getContext();
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (packageName.equals(process.processName)) {
				// The first process named after the package decides the answer; any later process
				// with the same name is not checked.
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 当前活动网络的状态
	 */
	public static NetworkState getNetworkState() {
		// The network info, which may be null, is handed to NetworkState to classify.
		return NetworkState.getInstance().fromNetworkInfo(getActiveNetworkInfo());
	}

	/**
	 * 网络名称：移动网络为运营商名称，其它为网络类型名称；无网络时返回null
	 */
	public static String getNetworkName() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		// On a mobile network the operator name wins when it is non-empty; otherwise, and for any
		// other network type, the system type name is returned.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			TelephonyManager tm = (TelephonyManager) DeviceInfo.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String operator = tm.getNetworkOperatorName();
				if (operator != null && operator.length() > 0) {
					return operator;
				}
			}
		}
		return info.getTypeName();
	}
}
