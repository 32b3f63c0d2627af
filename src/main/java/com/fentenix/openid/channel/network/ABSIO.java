/*
 * Base type for protocol objects that fill themselves from a JSONObject and write their fields
 * back into a given one.
 */
package com.fentenix.openid.channel.network;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议数据的读写基类，响应会放进Intent传递，所以可序列化
 */
public abstract class ABSIO implements Serializable {

	public abstract void readFrom(JSONObject jo) throws JSONException;

	public abstract JSONObject writeTo(JSONObject jo) throws JSONException;
}
