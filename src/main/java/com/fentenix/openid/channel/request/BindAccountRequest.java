/*
 * Builds the command-51 request that binds an account to a user. Bind type, user ID, password,
 * bind ID and SMS code go into one Body object for BaseRequest.serialize.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountRequest extends BaseRequest{
	Integer 		bindType;
	Integer 		userId;
	String			password;
	String			bindId;
	String          smsCode;

	public BindAccountRequest(Integer bindType, int userId, String password, String bindId, String smsCode) {
		super();
		header.CmdID = 51;
		this.bindType =bindType;
		this.userId = userId;
		this.password = password;
		this.bindId = bindId;
		this.smsCode = smsCode;
	}
	
	@Override
	protected JSONObject fillBody(JSONObject sup) {
		if (sup == null)
			return null;

		JSONObject body = new JSONObject();
		try {
			// Android's JSONObject removes a key when put with null, so a null bindType, password,
			// bindId or smsCode leaves that field out of the body.
			body.put("BindType", bindType);
			body.put("UserID", userId);
			body.put("PassWord", password);
			body.put("BindID", bindId);
			body.put("SmsCode", smsCode);
			sup.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sup;	
	}

	
	
}
