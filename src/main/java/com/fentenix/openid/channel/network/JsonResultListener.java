package com.fentenix.openid.channel.network;

import org.json.JSONObject;

/**
 * Receives the outcome of one NetConnector request on the main thread; each request gets one call.
 */
public interface JsonResultListener {

	/**
	 * onSuccess
	 * @param json
	 */
	public void onSuccess(JSONObject json);
	
	/**
	 * onFailure
	 * @param json
	 */
	public void onFailure(JSONObject json);
}
