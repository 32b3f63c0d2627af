/*
 * Turns server JSON into typed responses by creating the subclass reflectively, filling its header
 * and then letting the subclass read its own body fields. decodeSchemaArray does the same for
 * arrays of ABSIO items.
 */
package com.fentenix.openid.channel.response;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.ABSIO;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应基类：头部字段在顶层，业务字段在 Body 中
 */
public abstract class BaseRsp implements Serializable {

	protected ABSHeader mHeader = new ABSHeader();

	public ABSHeader getmHeader() {
		return mHeader;
	}

	/**
	 * 读取 Body 中的业务字段
	 */
	public abstract void bodyReadFrom(JSONObject obj);

	/**
	 * 解析服务器返回的json，json为空时返回只带默认头部的响应
	 */
	public static <T extends BaseRsp> T decodeJson(Class<T> cls, JSONObject json) {
		T rsp;
		try {
			// Requires an accessible no-argument constructor; any creation failure becomes an
			// IllegalArgumentException carrying the class name.
			rsp = cls.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(cls.getName(), e);
		}
		if (json != null) {
			try {
				rsp.mHeader.readFrom(json);
			} catch (JSONException e) {
				// A malformed header is only printed, and the body is still read.
				e.printStackTrace();
			}
			rsp.bodyReadFrom(json);
		}
		return rsp;
	}

	/**
	 * 把 body 中 key 对应的对象数组解析为 cls 数组
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ABSIO> T[] decodeSchemaArray(Class<T> cls, String key, JSONObject body)
			throws JSONException {
		JSONArray array = body.getJSONArray(key);
		// Array.newInstance gives a real array of cls, since a generic T[] cannot be created
		// directly; a missing or non-array key has already thrown from getJSONArray.
		T[] result = (T[]) Array.newInstance(cls, array.length());
		for (int i = 0; i < array.length(); i++) {
			try {
				result[i] = cls.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(cls.getName(), e);
			}
			result[i].readFrom(array.getJSONObject(i));
		}
		return result;
	}
}
