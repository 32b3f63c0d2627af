/*
 * Holds a decoded login reply: the constructor sets header CmdID 8857, and bodyReadFrom copies the
 * known keys of the JSON Body object into fields exposed through getters and setters. Each key is
 * read only if present, so absent keys keep their defaults: null for strings, 0 for userID and
 * regType, and -1 for oldUserID, AuthManner and AuthState. PickElementList is decoded into an
 * ElementInfoRsp array through decodeSchemaArray.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRsp extends BaseRsp implements Serializable {

	public LoginRsp() {
		mHeader.CmdID = 8857;
	}

	/**
	 * 登录令牌
	 */
	private String loginToken;

	/**
	 * 签名票据
	 */
	private String voucher;

	/**
	 * 注册类型
	 */
	private int regType;

	/**
	 * 绑定手机号
	 */
	private String mobile;

	/**
	 * 绑定邮箱
	 */
	private String email;

	/**
	 * 用户id
	 */
	private int userID;

	/**
	 * 旧用户id
	 */
	private int oldUserID = -1;
	/**
	 * 认证途径，默认-1
	 */
	private int AuthManner = -1;
	/**
	 * 实名认证状态，默认-1
	 */
	private int AuthState = -1;

	private String openToken;

	/**
	 * Stays null unless the Body has a PickElementList key, so callers of getPickElementList must
	 * handle null.
	 */
	private ElementInfoRsp[] PickElementList;

	/**
	 * Key names looked up inside the Body object; JSONObject.has matches them case-sensitively.
	 */
	public static final String User_ID = "UserID";
	public static final String Old_User_ID = "OldUserID";
	public static final String Login_Token = "LoginToken";
	public static final String VOUCHER = "Voucher";
	public static final String Login_Name = "LoginName";
	public static final String Reg_Type = "RegType";
	public static final String MOBILE = "Mobile";
	public static final String Email = "Email";
	public static final String Identity = "Identity";
	public static final String Open_Token = "OpenToken";
	public static final String RESPONSE_ERROR_MESSAGE_FIELD = "errorMsg";

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public int getRegType() {
		return regType;
	}

	public void setRegType(int regType) {
		this.regType = regType;
	}

	public String getOpenToken() {
		return openToken;
	}

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getUserID() {
		return userID;
	}

	public int getOldUserID() {
		return oldUserID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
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

	@Override
	public void bodyReadFrom(JSONObject obj) {
		try {
			// getJSONObject throws JSONException when Body is missing or is not an object, so the
			// empty catch below ends parsing with every field left at its default.
			JSONObject body = obj.getJSONObject("Body");
			if (body == null) {
				return;
			}
			if (!obj.has("Body")) {
				return;
			}
			// Each read is guarded by has, but getInt can still throw on a non-numeric value.
			// Fields assigned before that key keep their new values, and the rest keep their
			// defaults. Example: a non-numeric UserID stops parsing after Email, so userID stays 0
			// and oldUserID stays -1.
			if (body.has(LoginRsp.Login_Token)) {
				loginToken = body.getString(LoginRsp.Login_Token);
			}
			if (body.has(LoginRsp.VOUCHER)) {
				voucher = body.getString(LoginRsp.VOUCHER);
			}
			if (body.has(LoginRsp.MOBILE)) {
				mobile = body.getString(LoginRsp.MOBILE);
			}
			if (body.has(LoginRsp.Email)) {
				email = body.getString(LoginRsp.Email);
			}
			if (body.has(LoginRsp.User_ID)) {
				userID = body.getInt(LoginRsp.User_ID);
			}
			if (body.has(LoginRsp.Old_User_ID)) {
				oldUserID = body.getInt(LoginRsp.Old_User_ID);
			}
			if (body.has(LoginRsp.Reg_Type)) {
				regType = body.getInt(LoginRsp.Reg_Type);
			}
			// These two keys are written as literals rather than constants; an absent key keeps
			// the -1 default.
			if (body.has("AuthState")) {
				AuthState = body.getInt("AuthState");
			}
			if (body.has("AuthManner")) {
				AuthManner = body.getInt("AuthManner");
			}

			if (body.has("PickElementList")) {
				PickElementList = decodeSchemaArray(ElementInfoRsp.class,
						"PickElementList", body);
			}

		} catch (JSONException e) {
		}
	}
}
