/*
 * Relays the result of checking an SMS code to the app's Handler, with the decoded ValidSmsRsp as
 * msg.obj. On success (onSuccess with RetCode equal to ABSHeader.SUCCESS) arg1 is 34; otherwise it
 * is 35 and a short Toast shows ErrMsg. Progress is dismissed before any decoding.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.ValidSmsRsp;

import org.json.JSONObject;

/**
 * 
 * 描述：校验短信验证码回调
 * 
 */
class ValidSmsCallback implements JsonResultListener {
	final ProxyManager mManager;
	final Activity mActivity;
	final Handler mAppHandle;

	ValidSmsCallback(ProxyManager proxy, Activity activity,
			Handler apphandle) {
		mManager = proxy;
		mActivity = activity;
		mAppHandle = apphandle;
	}
	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		ValidSmsRsp rsp = ValidSmsRsp.decodeJson(ValidSmsRsp.class, json);
		Message msg = Message.obtain();
		if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {// 成功
			msg.arg1 = 34;
			// The user ID is also placed in arg2, so the handler can read it without casting obj.
			// ValidSmsRsp leaves it at 0 when the Body has no UserID.
			msg.arg2 = rsp.getUserID();
		} else {// 失败
			msg.arg1 = 35;
			Toast.makeText(mActivity, rsp.getmHeader().ErrMsg,
					Toast.LENGTH_SHORT).show();
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
	}

	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		ValidSmsRsp rsp = ValidSmsRsp.decodeJson(ValidSmsRsp.class, json);
		Message msg = Message.obtain();
		// arg2 is not set on this path, so it carries no user ID.
		msg.arg1 = 35;
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
		Toast.makeText(mActivity, rsp.getmHeader().ErrMsg, Toast.LENGTH_SHORT)
				.show();
	}
}
