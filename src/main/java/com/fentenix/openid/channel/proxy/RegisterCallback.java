/*
 * Handles a registration reply and, on success, makes the new account current. onSuccess decodes a
 * RegisterRsp and, when RetCode equals ABSHeader.SUCCESS, builds an AccountBean from it and passes
 * it to OpenIdSdk before posting the Message. arg1 depends on the reg type of the RegisterRequest
 * kept in mApi: type 1 maps to 18 on success and 19 on failure, and any other type maps to 38 and
 * 39.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.response.RegisterRsp;

import org.json.JSONObject;

/**
 * 
 * 描述：新用户注册回调
 * 
 */
class RegisterCallback implements JsonResultListener {

	RegisterCallback(ProxyManager proxy, RegisterRequest request,
			Activity activity, Handler apphandle) {
		mManager = proxy;
		mApi = request;
		mActivity = activity;
		mAppHandle = apphandle;
	}

	final ProxyManager mManager;
	final RegisterRequest mApi;
	final Activity mActivity;
	final Handler mAppHandle;

	@Override
	public void onSuccess(JSONObject json) {
		ProxyManager.dismissProgress();
		RegisterRsp rsp = RegisterRsp.decodeJson(RegisterRsp.class, json);
		Message msg = Message.obtain();
		if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {
			AccountBean account = new AccountBean();
			account.initAccount(rsp);
			// 注册类型为1时保存密码
			if (mApi.getRegType() == 1) {
				msg.arg1 = 18;
				// Only reg type 1 calls setPassWord, and the password comes from the request in
				// mApi rather than from the response.
				account.setPassWord(mApi.getPassword());
			} else {
				msg.arg1 = 38;
			}
			// The current account is set before the Message is sent, so a handler reacting to 18
			// or 38 runs after this call.
			OpenIdSdk.getInstance().setCurrentAccount(account);
		} else {
			if (mApi.getRegType() == 1) {
				msg.arg1 = 19;
			} else {
				msg.arg1 = 39;
			}
			Toast.makeText(mActivity, rsp.getmHeader().ErrMsg,
					Toast.LENGTH_SHORT).show();
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
	}

	@Override
	public void onFailure(JSONObject json) {
		ProxyManager.dismissProgress();
		RegisterRsp rsp = RegisterRsp.decodeJson(RegisterRsp.class, json);
		Message msg = Message.obtain();
		// This uses the same type split as the failure branch of onSuccess: type 1 gives 19 and
		// any other type gives 39. No account is stored on this path.
		if (mApi.getRegType() == 1) {
			msg.arg1 = 19;
		} else {
			msg.arg1 = 39;
		}
		msg.obj = rsp;
		mAppHandle.sendMessage(msg);
		Toast.makeText(mActivity, rsp.getmHeader().ErrMsg, Toast.LENGTH_SHORT)
				.show();
	}
}
