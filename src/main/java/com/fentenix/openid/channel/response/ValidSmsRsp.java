/*
 * Decodes a code-check reply, keeping the UserID from the Body object; the constructor sets header
 * CmdID 8855.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验短信验证码回应
 * 
 */
public class ValidSmsRsp extends BaseRsp implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until bodyReadFrom finds a UserID key; ValidSmsCallback copies it into Message.arg2
	 * on success.
	 */
	int userID;

	String PageID;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public ValidSmsRsp() {
		mHeader.CmdID = 8855;
	}

	/**
	 * 读取返回的用户id
	 */
	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
		try {
			JSONObject body = obj.getJSONObject("Body");
			if (body == null) {
				return;
			}
			if (body.has("UserID")) {
				this.userID = body.getInt("UserID");
			}
		} catch (JSONException e) {
			// Errors are printed and swallowed, so a missing or malformed Body leaves userID at 0.
			e.printStackTrace();
		}
	}
}
