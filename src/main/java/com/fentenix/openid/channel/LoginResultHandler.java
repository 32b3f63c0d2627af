/*
 * Handler that receives the result of an automatic login started by OpenIdSdk.autoLogin. A failure
 * opens the login screen. A success records the user for statistics and then takes one of three
 * paths: the phone binding screen, the name verification screen, or a success report to the SDK's
 * weakly held callback. That report is a JSON of user id, login name and token.
 */
package com.fentenix.openid.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.NameAuthActivity;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultHandler
	extends Handler
{
	final OpenIdSdk	sdk;
	final AccountBean	account;
	final Context		context;

	LoginResultHandler(OpenIdSdk sdk, AccountBean account, Context context)
	{
		this.sdk = sdk;
		this.account = account;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// The callback may already have been collected, and then success is silently not reported.
		LoginResultCallback mLoginResultCallback = sdk.loginCallbackRef == null ? null
				: sdk.loginCallbackRef.get();
		// 16 表示登录成功，否则转到登录页面
		if (msg.arg1 != 16)
		{
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			// Starting an activity from a non-Activity context requires the new-task flag.
			if(!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else
		{

			OpenIdStats.setCurrentUser(new OpenIdStats.OpenUserInfo(
					account.getloginName(), account.getUserID()));

			// Reads the SDK's current account instead of the account field, so the current account
			// must be set before this message is handled.
			AccountBean current = OpenIdSdk.getInstance().getCurrentAccount();
			final JSONObject data = new JSONObject();
			try
			{
				// An old user id other than -1 is reported in place of the current one.
				if (current.getOldUserID() != -1)
				{
					data.put("userID", current.getOldUserID());
				} else
				{
					data.put("userID", current.getUserID());
				}
				data.put("loginName", current.getloginName());
				data.put("loginToken", current.getLoginToken());
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			//若外层填true则不再跳转绑定页面
			final PreferenceStore sp = new PreferenceStore(context);
			// Phone binding comes before name verification, and a true preference stored under the
			// login name skips binding. Neither of these two branches calls the callback here.
			if (current.getMobile() == null
					&& !sp.getBoolean(current.getloginName(), false))
			{
					Intent bindIntent = new Intent(context,
							BindPhoneActivity.class);
					if(!(context instanceof Activity))
						bindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(bindIntent);
			} else if (current.getAuthState() == AccountBean.AUTH_FAIL
					&& current.getAuthManner() != AccountBean.CLOSE_AUTH)
			{//authManner为0时不拦截做实名认证
				Intent authIntent = new Intent(context, NameAuthActivity.class);
				if(!(context instanceof Activity))
					authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(authIntent);
			} else
			{
				if (mLoginResultCallback != null)
				{
					mLoginResultCallback.onLoginResult(IpayOpenidApi.LOGIN_SUCCESS,
							data.toString());
				}
			}
		}
	}
}
