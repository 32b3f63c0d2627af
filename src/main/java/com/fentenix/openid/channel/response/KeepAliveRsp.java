package com.fentenix.openid.channel.response;

import org.json.JSONObject;

/**
 * 
 * 保持心跳回应
 * 
 */
public class KeepAliveRsp extends BaseRsp {

	public KeepAliveRsp() {
		mHeader.CmdID = 8852;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
	}

}
