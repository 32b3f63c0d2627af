/*
 * Builds the command-54 request that asks for an SMS code. It reuses VerifySmsRequest's key names,
 * so the send and verify bodies share field names.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsRequest extends BaseRequest {
	private int smsType;
	private String key, appId;
	private int userId;


	/**
	 * This constructor leaves userId at 0, and fillBody still writes UserID, so the body carries
	 * UserID 0.
	 */
	public SendSmsRequest(int smsType, String key, String appId) {
		header.CmdID = 54;
		this.smsType = smsType;
		this.key = key;
		this.appId = appId;
	}

	public SendSmsRequest(int smsType, String key, String appId, int userId) {
		header.CmdID = 54;
		this.smsType = smsType;
		this.key = key;
		this.appId = appId;
		this.userId=userId;
	}

	/*
	 * { "SmsType": "", "Key": "", "AppID": "", "UserID": "" }
	 */
	@Override
	protected JSONObject fillBody(JSONObject sup) {
		if (sup == null)
			return null;

		JSONObject body = new JSONObject();
		try {
			body.put(VerifySmsRequest.smsTypeKey, smsType);
			body.put(VerifySmsRequest.keyKey, key);
			body.put(VerifySmsRequest.appIdKey,appId);
			body.put("UserID",userId);
			sup.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sup;
	}

}
