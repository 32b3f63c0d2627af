/*
 * Parses a reply that keeps only two body values, AuthSate and AuthManner. Each is read from the
 * Body object when present and otherwise left at -1. The constructor sets header CmdID 8857, and
 * the other fields are not filled by bodyReadFrom.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NameAuthRsp extends BaseRsp implements Serializable {

	public NameAuthRsp() {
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
	private int AuthSate = -1;

	private String openToken;

	@Override
	public void bodyReadFrom(JSONObject obj) {
		try {
			// A missing or non-object Body makes getJSONObject throw; the empty catch then leaves
			// both fields at -1.
			JSONObject body = obj.getJSONObject("Body");
			if (body.has("AuthSate")) {
				AuthSate = body.getInt("AuthSate");
			}
			if (body.has("AuthManner")) {
				AuthManner = body.getInt("AuthManner");
			}

		} catch (JSONException e) {
		}
	}
}
