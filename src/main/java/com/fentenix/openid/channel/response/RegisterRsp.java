/*
 * Decodes a registration reply: the constructor sets header CmdID 8850, and bodyReadFrom copies
 * each Body key that is present into a field. RegisterCallback hands the whole response to
 * AccountBean.initAccount. Missing keys leave strings null, userID and regType at 0, and
 * oldUserID, AuthManner and AuthState at -1. A JSONException stops parsing part-way and is
 * printed, not thrown.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRsp extends BaseRsp implements Serializable {

	public RegisterRsp() {
		mHeader.CmdID = 8850;
	}

	/**
	 * Body key names, matched case-sensitively; the password key is spelled PassWord.
	 */
	public static final String User_ID = "UserID";
	public static final String Old_User_ID = "OldUserID";
	public static final String Login_Token = "LoginToken";
	public static final String Voucher = "Voucher";
	public static final String Password = "PassWord";
	public static final String Login_Name = "LoginName";
	public static final String Reg_Type = "RegType";
	public static final String Open_Token = "OpenToken";

	String loginToken;

	String openToken;

	String voucher;

	String loginName;

	int userID;

	/**
	 * Defaults to -1, so a reply without OldUserID yields -1 rather than 0.
	 */
	private int oldUserID = -1;

	String passWord;

	int regType;

	private int AuthManner = -1;
	private int AuthState = -1;

	private ElementInfoRsp[] PickElementList;

	@Override
	public void bodyReadFrom(JSONObject obj) {
		try {

			// Checking has first means a reply with no Body returns quietly with all defaults
			// instead of raising and printing a JSONException.
			if (obj.has("Body")) {
				JSONObject body = obj.getJSONObject("Body");
				if (body == null)
					return;
				if (!obj.has("Body")) {
					return;
				}
				// Reads run in this order, and getInt throws on a non-numeric value. Example: a
				// non-numeric UserID leaves loginName set but userID, loginToken and every later
				// field at their defaults.
				if (body.has(RegisterRsp.Login_Name))
					loginName = body.getString(RegisterRsp.Login_Name);
				if (body.has(RegisterRsp.User_ID))
					userID = body.getInt(RegisterRsp.User_ID);
				if (body.has(RegisterRsp.Login_Token))
					loginToken = body.getString(RegisterRsp.Login_Token);
				if (body.has(RegisterRsp.Open_Token))
					openToken = body.getString(RegisterRsp.Open_Token);
				if (body.has(RegisterRsp.Voucher))
					voucher = body.getString(RegisterRsp.Voucher);
				if (body.has(RegisterRsp.Old_User_ID))
					oldUserID = body.getInt(RegisterRsp.Old_User_ID);
				if (body.has(RegisterRsp.Password))
					passWord = body.getString(RegisterRsp.Password);
				if (body.has(RegisterRsp.Reg_Type))
					regType = body.getInt(RegisterRsp.Reg_Type);
				if (body.has("AuthState")) {
					AuthState = body.getInt("AuthState");
				}
				if (body.has("AuthManner")) {
					AuthManner = body.getInt("AuthManner");
				}

				// PickElementList stays null when the key is absent, so getPickElementList can
				// return null.
				if (body.has("PickElementList")) {
					PickElementList = decodeSchemaArray(ElementInfoRsp.class,
							"PickElementList", body);
				}

			}
		} catch (JSONException ex) {
			// The exception is only printed; bodyReadFrom returns normally with whatever fields it
			// read before the failure.
			ex.printStackTrace();
		}
	}

	public int getOldUserID() {
		return oldUserID;
	}

	public int getUserID() {
		return userID;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public String getOpenToken() {
		return openToken;
	}

	public String getVoucher() {
		return voucher;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassWord() {
		return passWord;
	}

	public int getRegType() {
		return regType;
	}

	public void setRegType(int regType) {
		this.regType = regType;
	}

	public int getAuthManner() {
		return AuthManner;
	}

	public void setAuthManner(int authManner) {
		this.AuthManner = authManner;
	}

	public int getAuthState() {
		return AuthState;
	}

	public void setAuthState(int authState) {
		this.AuthState = authState;
	}

	public ElementInfoRsp[] getPickElementList() {
		return PickElementList;
	}
}
