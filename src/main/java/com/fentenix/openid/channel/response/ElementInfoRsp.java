/*
 * Holds one input item for real-name verification, read from and written back to the same four
 * JSON keys.
 */
package com.fentenix.openid.channel.response;

import com.fentenix.openid.channel.network.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证的一个输入项 {"Id":"","Title":"","Desc":"","Pattern":""}
 */
public class ElementInfoRsp extends ABSIO {

	private String id;// 字段标识，如 Phone、SmsNo、CardNo
	private String title;// 标题
	private String desc;// 输入提示
	private String pattern;// 校验用的正则

	@Override
	public void readFrom(JSONObject jo) throws JSONException {
		// optString turns a missing key into an empty string, so no field is left null after
		// readFrom.
		id = jo.optString("Id");
		title = jo.optString("Title");
		desc = jo.optString("Desc");
		pattern = jo.optString("Pattern");
	}

	@Override
	public JSONObject writeTo(JSONObject jo) throws JSONException {
		// Before readFrom the fields are null, and putting a null value removes the key rather
		// than writing it.
		jo.put("Id", id);
		jo.put("Title", title);
		jo.put("Desc", desc);
		jo.put("Pattern", pattern);
		return jo;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getPattern() {
		return pattern;
	}
}
