/*
 * Mutable holder passed to a ConnectTask. It carries the route type, request and listener going
 * in, and the success or error JSON the background step stores for delivery.
 */
package com.fentenix.openid.channel.network;

import com.fentenix.openid.channel.request.BaseRequest;

import org.json.JSONObject;

public class NetRequest {
	public String type;
	public BaseRequest request;
	public JsonResultListener listener;
	public JSONObject response;
	public JSONObject errorResponse;
	
	public int retries = 0;
	
	public NetRequest(String type, BaseRequest request, JsonResultListener listener) {
		this.type = type;
		this.request = request;
		this.listener = listener;
	}
}
