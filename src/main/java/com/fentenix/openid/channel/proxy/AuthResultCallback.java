/*
 * Turns the real-name check reply into a Handler message, with the decoded reply in obj. arg1 is
 * 16 for a RetCode equal to ABSHeader.SUCCESS and 17 otherwise. Both paths first close the shared
 * progress dialog.
 */
package com.fentenix.openid.channel.proxy;

import android.os.Handler;
import android.os.Message;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.LoginRsp;
import com.fentenix.openid.channel.response.NameAuthRsp;

import org.json.JSONObject;

class AuthResultCallback implements JsonResultListener {
	final ProxyManager owner; final Handler handler;
	AuthResultCallback(ProxyManager owner, Handler h) { this.owner = owner; this.handler = h; }
	
	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		NameAuthRsp response = NameAuthRsp.decodeJson(NameAuthRsp.class, json);
		Message msg = Message.obtain();
		if (response.getmHeader().RetCode == ABSHeader.SUCCESS) {
			msg.arg1 = 16;
			// Only the success path marks the current account as verified with AUTH_SUC.
			OpenIdSdk.getInstance().getCurrentAccount().setAuthState(AccountBean.AUTH_SUC);
		} else {
			msg.arg1 = 17;
		}
		msg.obj = response;
		handler.sendMessage(msg);
		
	}
	
	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		// Failure JSON is decoded as a LoginRsp, so obj has a different type than on the success
		// path.
		LoginRsp response = LoginRsp.decodeJson(LoginRsp.class, json);
		Message msg = Message.obtain();
		msg.arg1 = 17;
		msg.obj = response;
		handler.sendMessage(msg);
	}
}
