/*
 * Lists network kinds, each carrying a short label such as "2G" for MOBILE_2G, read through
 * getName.
 */
package com.fentenix.openid.apppaysystem;

/**
 * 网络类型
 */
public enum NetworkType {
	NONE("NONE"), WIFI("WIFI"), MOBILE_2G("2G"), MOBILE_3G("3G"), MOBILE_4G("4G"), OTHERS("OTHERS");

	private final String name;

	NetworkType(String name) {
		this.name = name;
	}

	/**
	 * 上报用的网络类型名称
	 */
	public String getName() {
		return name;
	}
}
