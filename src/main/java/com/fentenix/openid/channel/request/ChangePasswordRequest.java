/*
 * Builds the command-53 request that changes a password, carrying the user ID with the old and new
 * passwords under the shared key names below.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends BaseRequest {
	/**
	 * These key names are public static and not final, so changing one changes the JSON key for
	 * every later request of this type.
	 */
	public static String passwordKey = "PassWord";
	public static String newPasswordKey = "NewPassWord";
	private int userId;
	private String password, newPassword;

	public ChangePasswordRequest(int userId, String password, String newPassword) {
		header.CmdID = 53;
		this.userId = userId;
		this.password = password;
		this.newPassword = newPassword;
	}

	/*
	 * {"UserID": "", "PassWord": "", "NewPassWord": ""} 
	 */
	@Override
	protected JSONObject fillBody(JSONObject sup) {
		if (sup == null)
			return null;

		JSONObject body = new JSONObject();
		try {
			body.put("UserID", userId);
			body.put(passwordKey, password);
			body.put(newPasswordKey, newPassword);
			sup.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sup;
	}

}
