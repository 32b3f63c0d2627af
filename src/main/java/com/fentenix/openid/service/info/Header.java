/*
 * Common statistics header values set once in the constructor and turned into a JSON object keyed
 * StatVersion, AppBundleVersion, ChannelID, AppKey, DeviceType and PlatID.
 */
package com.fentenix.openid.service.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上报的公共头信息
 */
public class Header {

	private String statVersion;
	private String appBundleVersion;
	private String channelID;
	private String appKey;
	private String deviceType;
	private int platID;

	public Header(String statVersion, String appBundleVersion, String channelID, String appKey, String deviceType, int platID) {
		this.statVersion = statVersion;
		this.appBundleVersion = appBundleVersion;
		this.channelID = channelID;
		this.appKey = appKey;
		this.deviceType = deviceType;
		this.platID = platID;
	}

	/**
	 * Builds a new object on each call; with org.json a null string value removes the key rather
	 * than storing null, so a null field is simply absent.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("StatVersion", statVersion);
		json.put("AppBundleVersion", appBundleVersion);
		json.put("ChannelID", channelID);
		json.put("AppKey", appKey);
		json.put("DeviceType", deviceType);
		json.put("PlatID", platID);
		return json;
	}
}
