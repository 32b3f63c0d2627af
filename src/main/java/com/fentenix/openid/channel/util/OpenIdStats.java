/*
 * Sends statistics events through Statistics.logEventRecord, labelling each one with the platform
 * id plus a fixed suffix. Once setCurrentUser has been given a user, it also adds that user's name
 * and id to the parameters.
 */
package com.fentenix.openid.channel.util;

import java.util.HashMap;
import java.util.Map;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.service.statistics.Statistics;

public final class OpenIdStats {

	private static String eventPrefix;
	private static int channelCode;
	private static OpenUserInfo currentUser;

	public static void reportEvent(String eventName, Map<String, String> params) {
		eventPrefix = getEventPrefix();
		if (currentUser != null) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			// Writes into the caller's map, so a passed-in map is modified and any existing
			// openUserName or openUserId values are overwritten.
			params.put("openUserName", currentUser.getName());
			params.put("openUserId", String.valueOf(currentUser.getId()));
		}
		// For a platformId of 5, the label is '5_0_27_1'.
		Statistics.logEventRecord(eventName, eventPrefix + "_0_27_1", params);

	}

	public static String getEventPrefix() {
		return String.valueOf(OpenIdSdk.platformId);
	}

	public static void setCurrentUser(OpenUserInfo info) {
		currentUser = info;
	}

	public static class OpenUserInfo {
		private String name;
		private int id;

		public OpenUserInfo(String name, int id){
			this.name = name;
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

	}
}
