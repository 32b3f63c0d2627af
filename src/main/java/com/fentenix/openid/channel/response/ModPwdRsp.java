/*
 * Response with header CmdID 8853. Its bodyReadFrom reads nothing from the body, so callers rely
 * on the header's RetCode and ErrMsg.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 修改密码回应
 * 
 */
public class ModPwdRsp extends BaseRsp implements Serializable, Cloneable {

	String PageID;
	
	public ModPwdRsp(){
		mHeader.CmdID = 8853;
	}

	@Override
	public void bodyReadFrom(JSONObject obj) {
		if (obj == null) {
			return;
		}
	}

}
