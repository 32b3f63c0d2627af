package com.fentenix.openid.channel.response;

import org.json.JSONObject;

/**
 * 
 * 握手协议回应
 * 
 */
public class HandshakeRsp extends BaseRsp {

	public HandshakeRsp() {
		mHeader.CmdID = 8851;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
	}
}
