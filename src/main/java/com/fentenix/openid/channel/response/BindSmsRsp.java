/*
 * Response with header CmdID 8852 whose body is ignored; the callback uses only the header's
 * RetCode and ErrMsg.
 */
package com.fentenix.openid.channel.response;

import org.json.JSONObject;

/**
 * 
 * 短信绑定回应
 * 
 */
public class BindSmsRsp extends BaseRsp {

	public BindSmsRsp() {
		mHeader.CmdID = 8852;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
	}

}
