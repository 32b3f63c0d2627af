/*
 * Builds the command-59 request that sends an auth-element JSON object together with a user ID and
 * app ID. BaseRequest.serialize wraps the result and possibly encrypts it.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthElementRequest extends BaseRequest {
	private JSONObject authElement;
	private int userId;
	private String appId;

	
	public AuthElementRequest(JSONObject authElement, int userId, String appId) {
		// The header already exists from BaseRequest's field initializer when this runs.
		header.CmdID = 59;
		this.authElement = authElement;
		this.userId = userId;
		this.appId = appId;
	}

	@Override
	protected JSONObject fillBody(JSONObject sup) {
		if (sup == null) return null;
		JSONObject body = new JSONObject();
		try {
			body.put("AuthElement", authElement);
			body.put("UserID", userId);
			body.put("AppID", appId);
			sup.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sup;
	}


}
