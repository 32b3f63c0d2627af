/*
 * Builds the command-52 request carrying bind type, user ID, bind ID and SMS code in its Body, in
 * the same shape as the bind-account request but without a password.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class BindSmsRequest extends BaseRequest{
	int bindType;
	Integer userId;
	String bindId;
    String smsCode;
	public BindSmsRequest(int bindType, int userId, String bindId,String smsCode) {
		super();
		header.CmdID = 52;
		this.bindType =bindType;
		this.userId = userId;
		this.bindId = bindId;
        this.smsCode=smsCode;
	}
	
	@Override
	protected JSONObject fillBody(JSONObject sup) {
		if (sup == null)
			return null;

		JSONObject body = new JSONObject();
		try {
			// A null bindId or smsCode is left out of the body, since putting null removes the
			// key.
			body.put("BindType", bindType);
			body.put("UserID", userId);
			body.put("BindID", bindId);
            body.put("SmsCode", smsCode);
			sup.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sup;	
	}

	
	
}
