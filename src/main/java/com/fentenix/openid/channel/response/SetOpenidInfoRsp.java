package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 设置openid信息回应
 * 
 */
public class SetOpenidInfoRsp extends BaseRsp implements Serializable,
		Cloneable {

	String PageID;

	public SetOpenidInfoRsp() {
		mHeader.CmdID = 8856;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
	}

}
