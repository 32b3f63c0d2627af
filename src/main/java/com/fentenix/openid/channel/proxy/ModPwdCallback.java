/*
 * Reports a ModPwdRsp result to the app's Handler with the same steps as the other proxy
 * callbacks: dismiss progress, decode the response, set arg1, attach the response as obj and send.
 * Success requires both the onSuccess path and a RetCode equal to ABSHeader.SUCCESS, giving arg1
 * 24. Everything else gives 25 along with a short Toast of ErrMsg.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.ModPwdRsp;

import org.json.JSONObject;

/**
 * 
 * 描述：修改密码回调
 */
class ModPwdCallback implements JsonResultListener {
	final ProxyManager mManager;
	final Activity mActivity;
	final Handler mAppHandle;

	ModPwdCallback(ProxyManager proxy, Activity activity, Handler apphandle) {
		mManager = proxy;
		mActivity = activity;
		mAppHandle = apphandle;
	}

	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		ModPwdRsp rsp = ModPwdRsp.decodeJson(ModPwdRsp.class, json);
		Message msg = Message.obtain();
		if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {
			msg.arg1 = 24;
		} else {
			msg.arg1 = 25;
			Toast.makeText(mActivity, rsp.getmHeader().ErrMsg,
					Toast.LENGTH_SHORT).show();
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
	}

	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		ModPwdRsp rsp = ModPwdRsp.decodeJson(ModPwdRsp.class, json);
		Message msg = Message.obtain();
		// 25 is the same code the failure branch of onSuccess uses, so the handler treats both
		// failure paths alike.
		msg.arg1 = 25;
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
		Toast.makeText(mActivity, rsp.getmHeader().ErrMsg, Toast.LENGTH_SHORT)
				.show();
	}

}
