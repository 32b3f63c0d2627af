/*
 * Holds the signed-in user's account data, filled from a login or registration reply and saved to
 * or restored from JSON. initAccount copies ids, tokens, voucher, registration type and real-name
 * settings from the reply. toJson and parseJson round-trip only the user id, login name, mobile,
 * password, voucher, timemillions and remember-password flag, under the keys userId, username,
 * mobile, password, userdc, timemillions and isRememberPwd. Tokens, registration type, old user id
 * and real-name fields are therefore not restored by parseJson.
 */
package com.fentenix.openid.channel.proxy;

import android.text.TextUtils;

import com.fentenix.openid.channel.response.ElementInfoRsp;
import com.fentenix.openid.channel.response.LoginRsp;
import com.fentenix.openid.channel.response.RegisterRsp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号实体
 */
public class AccountBean implements Serializable {
	
	private static final String TAG = "AccountBean";
	
	private boolean isRememberPwd = true;
	private int userID;
	/**
	 * 老的用户ID
	 */
	private int oldUserID = -1;
	
	/**
	 * loginToken and openToken come only from initAccount; no setter or JSON key changes them.
	 */
	private String loginToken, openToken, loginName, passWord;
	/**
	 * 注册类型
	 */
	private int regType = 1;
	private String voucher;
	private String timemillions;
	private String mobile;
	private ElementInfoRsp[] PickElementList;
	
	boolean isHack = false;

	//1：选填 2：强制实名 
	private int AuthManner = 1;
	//0：未实名 1：已实名
	private int AuthState = 0;
	/**
	 * Values for AuthManner; CLOSE_AUTH (0) is a third value beyond the 1 and 2 noted above.
	 */
	public static final int OPTIONAL_AUTH = 1;
	public static final int FORCE_AUTH = 2;
	public static final int CLOSE_AUTH = 0;
	/**
	 * Values for AuthState, matching the 0 and 1 noted above. AuthResultCallback sets AUTH_SUC
	 * after a successful real-name check.
	 */
	public static final int AUTH_SUC = 1;
	public static final int AUTH_FAIL = 0;
	
	/**
	 * 
	 *  根据登录信息初始化帐号
	 */
	public void initAccount(LoginRsp lgrsp,String loginName) {
		// The login reply fills everything except the password, which the caller sets separately.
		// The login name comes from the caller's argument rather than the reply.
		oldUserID = lgrsp.getOldUserID();
		userID = lgrsp.getUserID();
		loginToken = lgrsp.getLoginToken();
		openToken = lgrsp.getOpenToken();
		voucher = lgrsp.getVoucher();
		mobile = lgrsp.getMobile();
		regType = lgrsp.getRegType();
		this.loginName = loginName;
		AuthManner = lgrsp.getAuthManner();
		AuthState = lgrsp.getAuthState();
		PickElementList = lgrsp.getPickElementList();
	}
	
	public String getLoginToken() {
		return loginToken;
	}

	/**
	 * The registration reply supplies the login name and password itself, but not the mobile,
	 * which keeps its earlier value.
	 */
	public void initAccount(RegisterRsp rsp) {
		oldUserID = rsp.getOldUserID();
		loginName = rsp.getLoginName();
		passWord = rsp.getPassWord();
		userID = rsp.getUserID();
		loginToken = rsp.getLoginToken();
		openToken = rsp.getOpenToken();
		voucher = rsp.getVoucher();
		regType = rsp.getRegType();
		
		AuthManner = rsp.getAuthManner();
		AuthState = rsp.getAuthState();
		PickElementList = rsp.getPickElementList();
		
	}


	
	
	/**
	 * 把json数据内容解析赋值到对应变量中
	 * 
	 * @param json
	 * @throws org.json.JSONException
	 */
	public void parseJson(JSONObject json) throws JSONException {
		if (json != null) {
			// Only keys that are present and non-null overwrite fields, so a partial object keeps
			// the other values. The password is taken as stored, without re-encrypting, and a null
			// json changes nothing.
			if (!json.isNull("username")) loginName = json.getString("username");
			if (!json.isNull("userId")) userID = json.getInt("userId");
			if (!json.isNull("userdc")) voucher = json.getString("userdc");
			if (!json.isNull("timemillions")) timemillions = json.getString("timemillions");
			if (!json.isNull("mobile")) mobile = json.getString("mobile");
			if (!json.isNull("password")) passWord = json.getString("password");
			if (!json.isNull("isRememberPwd")) isRememberPwd = json.getBoolean("isRememberPwd");
		}
	}
	
    /**
     * 把内容存放到json中
     * @throws org.json.JSONException
     */
    public JSONObject toJson() throws JSONException{
        JSONObject json = new JSONObject();
		// A user id of 0 and empty strings are left out, so parseJson leaves those fields
		// untouched on restore; isRememberPwd is always written.
		if (userID != 0) json.put("userId", userID);
		if (!TextUtils.isEmpty(loginName)) json.put("username", loginName);
		if (!TextUtils.isEmpty(mobile)) json.put("mobile", mobile);
		if (!TextUtils.isEmpty(passWord)) json.put("password", passWord);
		if (!TextUtils.isEmpty(voucher)) json.put("userdc", voucher);
		if (!TextUtils.isEmpty(timemillions)) json.put("timemillions", timemillions);
        json.put("isRememberPwd", isRememberPwd);
        
        return json;
    }

	public String getloginName() {
		return loginName;
	}

	public void setloginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		// Stores the encrypted form from ProxyManager.encryptPassword, while getPassWord returns
		// what is stored; null or empty input is kept as is.
		this.passWord = ProxyManager.encryptPassword(passWord);
	}

	public boolean isRememberPwd() {
		return isRememberPwd;
	}

	public void setRememberPwd(boolean isRememberPwd) {
		this.isRememberPwd = isRememberPwd;
	}

	/**
	 * getUserDc and getVoucher read the same field, which the JSON calls userdc.
	 */
	public String getUserDc() {
		return voucher;
	}

	public void setUserDc(String voucher) {
		this.voucher = voucher;
	}

	public String getTimemillions() {
		return timemillions;
	}

	public void setTimemillions(String timemillions) {
		this.timemillions = timemillions;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVoucher() {
		return voucher;
	}
	
	public int getUserID() {
		return userID;
	}

	public int getOldUserID() {
		return oldUserID;
	}

	public int getRegType() {
		return regType;
	}

	public int getAuthManner() {
		return AuthManner;
	}

	public void setAuthManner(int authManner) {
		AuthManner = authManner;
	}

	public int getAuthState() {
		return AuthState;
	}

	public void setAuthState(int authState) {
		AuthState = authState;
	}

	public void setRegType(int regType) {
		this.regType = regType;
	}

	public ElementInfoRsp[] getPickElementList() {
		return PickElementList;
	}

}
