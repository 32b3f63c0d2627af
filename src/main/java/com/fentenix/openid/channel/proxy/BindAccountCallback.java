/*
 * Turns the JSON result of a bind-account request into a Message for the app's Handler. Both
 * callbacks first dismiss the progress indicator through ProxyManager, then decode a
 * BindAccountRsp and put it in msg.obj. arg1 is 20 only when onSuccess sees RetCode equal to
 * ABSHeader.SUCCESS; every other case gets 21 and shows the header's ErrMsg as a short Toast on
 * mActivity.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.BindAccountRsp;

import org.json.JSONObject;

/**
 * 
 * 描述：绑定手机号请求回调
 * 
 */
class BindAccountCallback implements JsonResultListener {
	final ProxyManager mManager;
	final Handler mAppHandle;
	final Activity mActivity;

	BindAccountCallback(ProxyManager proxy, Activity activity,
			Handler apphandle) {
		mManager = proxy;
		mActivity = activity;
		mAppHandle = apphandle;
	}
	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		BindAccountRsp rsp = BindAccountRsp.decodeJson(BindAccountRsp.class, json);
		Message msg = Message.obtain();
		if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {
			msg.arg1 = 20;
		} else {
			msg.arg1 = 21;
			Toast.makeText(mActivity, rsp.getmHeader().ErrMsg,
					Toast.LENGTH_SHORT).show();
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
	}

	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		BindAccountRsp rsp = BindAccountRsp.decodeJson(BindAccountRsp.class, json);
		Message msg = Message.obtain();
		msg.arg1 = 21;
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
		// Here the Message is sent before the Toast, the reverse of onSuccess, and arg1 is 21
		// whatever RetCode the decoded header holds.
		Toast.makeText(mActivity, rsp.getmHeader().ErrMsg, Toast.LENGTH_SHORT)
				.show();
	}
}
