/*
 * Relays an SMS-bind result to the app's Handler as a Message carrying the decoded BindSmsRsp in
 * obj. Each callback dismisses the progress indicator through ProxyManager before anything else.
 * onSuccess sets arg1 to 22 when the header's RetCode equals ABSHeader.SUCCESS, and to 23 with an
 * ErrMsg Toast otherwise, so a non-success code inside a successful reply is still reported as a
 * failure.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.BindSmsRsp;

import org.json.JSONObject;

/**
 * 
 * 描述：短信绑定请求回调
 */
class BindSmsCallback implements JsonResultListener {
	final ProxyManager mManager;
	final Activity mActivity;
	final Handler mAppHandle;

	BindSmsCallback(ProxyManager proxy, Activity activity,
			Handler apphandle) {
		mManager = proxy;
		mActivity = activity;
		mAppHandle = apphandle;
	}

	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		BindSmsRsp rsp = BindSmsRsp.decodeJson(BindSmsRsp.class, json);
		Message msg = Message.obtain();
		if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {
			msg.arg1 = 22;
		} else {
			msg.arg1 = 23;
			Toast.makeText(mActivity, rsp.getmHeader().ErrMsg,
					Toast.LENGTH_SHORT).show();
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
	}

	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		BindSmsRsp rsp = BindSmsRsp.decodeJson(BindSmsRsp.class, json);
		Message msg = Message.obtain();
		// onFailure never inspects RetCode: arg1 is always 23, the same code the failure branch of
		// onSuccess uses, so the handler sees a single failure code.
		msg.arg1 = 23;
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
		Toast.makeText(mActivity, rsp.getmHeader().ErrMsg, Toast.LENGTH_SHORT)
				.show();
	}
}
