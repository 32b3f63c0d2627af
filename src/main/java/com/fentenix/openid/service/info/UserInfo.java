/*
 * Reports the default locale's language and country and the default time zone ID as JSON, read
 * afresh on every toJson call.
 */
package com.fentenix.openid.service.info;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户环境信息(语言、地区、时区)，每次取值时读取当前设置
 */
public class UserInfo {

	public UserInfo() {
	}

	public JSONObject toJson() throws JSONException {
		Locale locale = Locale.getDefault();
		JSONObject json = new JSONObject();
		json.put("Language", locale.getLanguage());
		json.put("Country", locale.getCountry());
		json.put("TimeZone", TimeZone.getDefault().getID());
		return json;
	}
}
