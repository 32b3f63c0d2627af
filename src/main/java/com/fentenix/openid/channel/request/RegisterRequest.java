/*
 * Builds the command-50 registration request. The short constructor leaves loginName and password
 * null, and fillBody drops every string field that is null or empty, so a short-form request
 * carries only AppID, RegType and TerminalID.
 */
package com.fentenix.openid.channel.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest {
	String appId;
	String loginName;
	String password;
	int regType;

	String terminalId;

	public RegisterRequest(int regType, String appId,String terminalId) {
		header.CmdID = 50;
		this.appId = appId;
		this.regType = regType;
		this.terminalId=terminalId;
	}

	public RegisterRequest(int regType, String appId, String loginName, String password,String terminalId) {
		header.CmdID = 50;
		this.appId = appId;
		this.loginName = loginName;
		this.password = password;
		this.regType = regType;
		this.terminalId=terminalId;
	}

	/*
	 * Format: { "AppID": "appId", "LoginName": "", "PassWord": "", "RegType": "", "TerminalID": "" }
	 */
	@Override
	protected JSONObject fillBody(JSONObject sup) {
		if (sup == null) return null;
		JSONObject body = new JSONObject();
		try {
			if (!TextUtils.isEmpty(appId)) {
				body.put("AppID", appId);
			}
			if (!TextUtils.isEmpty(loginName)) {
				body.put("LoginName", loginName);
			}
			if (!TextUtils.isEmpty(password)) {
				body.put("PassWord", password);
			}
			// RegType is the only field always written. For example, appId "x", regType 2 and an
			// empty terminalId give a body with just AppID and RegType.
			body.put("RegType", regType);
			if(!TextUtils.isEmpty(terminalId)) {
				body.put("TerminalID", terminalId);
			}

			sup.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sup;
	}

	public int getRegType() {
		return regType;
	}

	/**
	 * Returns the password given to the long constructor, or null after the short one.
	 */
	public String getPassword() {
		return password;
	}

}
