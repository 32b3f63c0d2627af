/*
 * Response with header CmdID 8858. Its bodyReadFrom reads nothing, so callers use only the
 * header's RetCode and ErrMsg.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 修改昵称回应
 * 
 */
public class ModNameRsp extends BaseRsp implements Serializable, Cloneable {

	String PageID;
	
	public ModNameRsp(){
		mHeader.CmdID = 8858;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
	}

}
