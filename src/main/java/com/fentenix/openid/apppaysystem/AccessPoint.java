/*
 * Maps mobile APN names to constants, with NONE as the fallback for null or unknown names.
 */
package com.fentenix.openid.apppaysystem;

/**
 * 移动网络接入点(APN)
 */
public enum AccessPoint {
	NONE(""), CMNET("cmnet"), CMWAP("cmwap"), UNINET("uninet"), UNIWAP("uniwap"), NET_3G("3gnet"), WAP_3G("3gwap"), CTNET("ctnet"), CTWAP("ctwap");

	private final String apn;

	AccessPoint(String apn) {
		this.apn = apn;
	}

	/**
	 * 按APN名称查找接入点，为空或未知时返回NONE
	 */
	public static AccessPoint forName(String apn) {
		if (apn == null) {
			return NONE;
		}
		String name = apn.trim().toLowerCase();
		// NONE is skipped, so it only comes back from the fallback; " CMWAP " is trimmed and
		// lowercased to "cmwap" and matches CMWAP.
		for (AccessPoint ap : values()) {
			if (ap != NONE && ap.apn.equals(name)) {
				return ap;
			}
		}
		return NONE;
	}
}
