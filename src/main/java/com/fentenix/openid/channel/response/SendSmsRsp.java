/*
 * Carries the SMS code and mobile number from a send-code reply, read from the Body object when
 * those keys are present. The no-argument constructor sets header CmdID 8854.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码回应
 * 
 */
public class SendSmsRsp extends BaseRsp implements Serializable, Cloneable {

	String smsCode;
	String mobile;

	String PageID;

	public SendSmsRsp() {
		mHeader.CmdID = 8854;
	}

	/**
	 * Fills the two fields directly and, unlike the no-argument constructor, does not assign
	 * mHeader.CmdID.
	 */
	public SendSmsRsp(String smsCode, String mobile) {
		this.smsCode = smsCode;
		this.mobile = mobile;
	}

	/**
	 * Body key names used by bodyReadFrom. They are non-final statics, so reassigning one changes
	 * the key that every instance reads.
	 */
	public static String Mobile = "Mobile";

	public static String Sms_Code = "SmsCode";

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null)
			return;
		try {
			JSONObject body = obj.getJSONObject("Body");
			if (body == null)
				return;
			if (body.has(Sms_Code)) {
				this.smsCode = body.getString(Sms_Code);
			}
			if (body.has(Mobile)) {
				this.mobile = body.getString(Mobile);
			}

		} catch (JSONException e) {
		}
	}
}
