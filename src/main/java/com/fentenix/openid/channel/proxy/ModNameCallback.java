/*
 * Forwards the outcome of a ModNameRsp request to the app's Handler. The JSON is decoded into
 * ModNameRsp and sent as msg.obj. arg1 is 40 when onSuccess finds RetCode equal to
 * ABSHeader.SUCCESS, and 41 for any other RetCode or any onFailure call; in those cases the
 * header's ErrMsg is also shown as a Toast on mActivity.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.ModNameRsp;

import org.json.JSONObject;

/**
 * 
 * 描述：修改昵称回调
 */
class ModNameCallback implements JsonResultListener {
	final ProxyManager mManager;
	final Activity mActivity;
	final Handler mAppHandle;

	ModNameCallback(ProxyManager proxy, Activity activity, Handler apphandle) {
		mManager = proxy;
		mActivity = activity;
		mAppHandle = apphandle;
	}

	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		ModNameRsp rsp = ModNameRsp.decodeJson(ModNameRsp.class, json);
		Message msg = Message.obtain();
		// Example: a reply whose RetCode differs from ABSHeader.SUCCESS takes the else branch, so
		// arg1 becomes 41 and ErrMsg is shown even though onSuccess was the method called.
		if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {
			msg.arg1 = 40;
		} else {
			msg.arg1 = 41;
			Toast.makeText(mActivity, rsp.getmHeader().ErrMsg,
					Toast.LENGTH_SHORT).show();
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
	}

	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		ModNameRsp rsp = ModNameRsp.decodeJson(ModNameRsp.class, json);
		Message msg = Message.obtain();
		msg.arg1 = 41;
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
		Toast.makeText(mActivity, rsp.getmHeader().ErrMsg, Toast.LENGTH_SHORT)
				.show();
	}

}
