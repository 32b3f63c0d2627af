/*
 * Response type for the bind-account call: the constructor stamps CmdID 8851 into the header, and
 * no body fields are kept.
 */
package com.fentenix.openid.channel.response;

import org.json.JSONObject;

/**
 * 
 * 绑定手机号回应
 * 
 */
public class BindAccountRsp extends BaseRsp {

	public BindAccountRsp() {
		mHeader.CmdID = 8851;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
	}
}
