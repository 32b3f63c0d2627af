/*
 * Passes the result of an SMS-code send request to the app's Handler as a Message with the decoded
 * SendSmsRsp in obj. arg1 is 32 when onSuccess sees RetCode equal to ABSHeader.SUCCESS, and 33
 * otherwise. The progress indicator is dismissed first in both callbacks.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.SendSmsRsp;

import org.json.JSONObject;

/**
 * 
 * 描述：发送短信验证码回调
 * 
 */
class SendSmsCallback implements JsonResultListener {
	final ProxyManager mManager;
	final Activity mActivity;
	final Handler mAppHandle;

	SendSmsCallback(ProxyManager proxy, Activity activity, Handler apphandle) {
		mManager = proxy;
		mActivity = activity;
		mAppHandle = apphandle;
	}

	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		SendSmsRsp rsp = SendSmsRsp.decodeJson(SendSmsRsp.class, json);
		Message msg = Message.obtain();
		if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {
			msg.arg1 = 32;
		} else {
			msg.arg1 = 33;
			// Example: RetCode 214 yields arg1 33, arg2 214 and no Toast, leaving the message to
			// the UI. Any other failure RetCode leaves arg2 unset and shows ErrMsg.
			if(rsp.getmHeader().RetCode ==214){//返回码214交由界面处理，不弹提示
				msg.arg2 =214;
			}else{//其他错误
				Toast.makeText(mActivity, rsp.getmHeader().ErrMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
	}

	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		SendSmsRsp rsp = SendSmsRsp.decodeJson(SendSmsRsp.class, json);
		Message msg = Message.obtain();
		// onFailure never sets arg2, so 214 is flagged only through onSuccess, and this path
		// always shows a Toast.
		msg.arg1 = 33;
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
		Toast.makeText(mActivity, rsp.getmHeader().ErrMsg, Toast.LENGTH_SHORT)
				.show();
	}
}
