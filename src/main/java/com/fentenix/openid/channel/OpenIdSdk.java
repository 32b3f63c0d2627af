/*
 * Central singleton that holds the SDK's application context, the floating button and its window
 * settings, the weakly held login callback and the current account. It saves the account list and
 * the last logged-in account in PreferenceStore as JSON under the two keys below. startLogin uses
 * the last account to log in automatically through ProxyManager, and LoginResultHandler turns that
 * result into screens or a callback. logout clears the saved and current account and notifies the
 * callback.
 */
package com.fentenix.openid.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.ui.ActivityStack;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.SettingCenterActivity;
import com.fentenix.openid.channel.util.DebugLog;
import com.fentenix.openid.channel.util.NavigationBarUtils;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.channel.view.DragFloatActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenIdSdk
{
	protected static OpenIdSdk instance;
	/**
	 * PreferenceStore keys: the last account is stored as a JSON object string, the account list
	 * as a JSON array string.
	 */
	public static String LAST_USER_KEY = "last_user";
	public static String USER_LIST_KEY = "user_list";
	public static String appKey;
	private boolean loginInProgress;
	public static int platformId = 1;// 支持的渠道
	public DragFloatActionButton floatButton;
	public WindowManager.LayoutParams floatLayoutParams;
	public boolean floatShown;

	public boolean isFloatShown() {
		return floatShown;
	}

	public void setFloatShown(boolean is) {
		this.floatShown = is;
	}

	public boolean isLoginInProgress() {
		return loginInProgress;
	}

	public DragFloatActionButton getFloatButton() {
		return floatButton;
	}

	public void setLoginInProgress(boolean isForced) {
		this.loginInProgress = isForced;
	}

	public WindowManager.LayoutParams getFloatLayoutParams() {
		return floatLayoutParams;
	}

	/**
	 * 弱引用登录回调
	 */
	public WeakReference<LoginResultCallback> loginCallbackRef;

	public OpenIdSdk()
	{
		this.floatLayoutParams = new WindowManager.LayoutParams();
		this.floatShown = false;
	}

	public static OpenIdSdk getInstance()
	{
		if (instance == null)
			synchronized (OpenIdSdk.class)
			{
				if (instance == null)
					instance = new OpenIdSdk();
			}
		return instance;
	}

	private Context appContext;

	public Context getAppContext()
	{
		return appContext;
	}

	public void setContext(Context context)
	{
		// Only the application context is kept, so no Activity is held after it finishes.
		appContext = context.getApplicationContext();
	}

	public boolean prepareCallback(
			LoginResultCallback mLoginResultCallback)
	{
		// Returns false without storing anything when the callback is null. Only a weak reference
		// is kept, so the caller must hold its own reference or later results are lost. A missing
		// context is reported to the callback as LOGIN_FAIL.
		if (mLoginResultCallback == null)
		{
			DebugLog.logError("OpenIDApplication",
					"mLoginResultCallback is null ");
			return false;
		}
		loginCallbackRef = new WeakReference<LoginResultCallback>(
				mLoginResultCallback);
		LoginResultCallback loginResultCallback = loginCallbackRef.get();
		if (loginResultCallback == null)
			return false;
		if (OpenIdSdk.getInstance().getAppContext() == null)
		{
			DebugLog.logError("OpenIDApplication", "context is null ");
			loginResultCallback.onLoginResult(
					IpayOpenidApi.LOGIN_FAIL,
					"context is null, is openid init success?");
			return false;
		}
		return true;
	}

	public void showFloatButton(boolean isShowFloat, LoginResultCallback callback)
	{
		// Requires initOpenId to have set the context; otherwise it logs and returns.
		if (appContext == null)
		{
			Log.e("IpayOpenidApi",
					"context is null, is openid init success?");
			return;
		}
		// The button is built and added to the window only once; after destroy clears it, the next
		// call builds a new one.
		if (floatButton == null)
		{
			floatButton = new DragFloatActionButton(appContext, isShowFloat, callback);
			WindowManager localWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			// TYPE_PHONE places the button in an overlay window above application windows.
			floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
			/* 不获取焦点，不抢占触摸事件，近邻事件交给下方事件 */
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			floatLayoutParams.format = PixelFormat.TRANSLUCENT;
			floatLayoutParams.gravity = (Gravity.LEFT | Gravity.TOP);
			floatLayoutParams.x = 0;
			floatLayoutParams.y = 0;
			floatButton.measure(0, 0);
			// The window is a square 50 pixels narrower than the button's measured width. Example:
			// a measured width of 150 gives a 100 by 100 window at the top-left corner.
			floatButton.setOriginWidth(floatButton.getMeasuredWidth() - 50);
			floatLayoutParams.width = floatButton.getOriginWidth();
			floatLayoutParams.height = floatLayoutParams.width;
			localWindowManager.addView(floatButton, floatLayoutParams);
			floatShown = true;
		}
	}

	public void loginWithCallback(Context context, boolean isForce,
								  LoginResultCallback mLoginResultCallback)
	{
		if(!prepareCallback(mLoginResultCallback)){
			return ;
		}
		AccountBean currentAccount = OpenIdSdk.getInstance()
				.getCurrentAccount();
		// With a logged-in account, the settings screen opens instead of the login flow.
		if (currentAccount != null
				&& currentAccount.getloginName() != null)
		{
			Intent intent = new Intent();
			intent.setClass(context, SettingCenterActivity.class);
			if(!(appContext instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			//打点统计 个人中心按钮
			OpenIdStats.reportEvent("100003", null);
		} else
		{
			startLogin(context, isForce);
		}
	}

	/** 当前用户 */
	private AccountBean currentAccount;

	public AccountBean getCurrentAccount()
	{
		return currentAccount;
	}

	public void setCurrentAccount(AccountBean currentAccount)
	{
		this.currentAccount = currentAccount;
	}

	/** 获取帐号列表 */
	public List<AccountBean> loadAccountList()
	{
		String listStr = new PreferenceStore(appContext).getString(USER_LIST_KEY, "");
		List<AccountBean> accountList = new ArrayList<AccountBean>();
		// No saved list gives an empty list. A bad entry stops parsing but keeps the accounts read
		// before it.
		if (listStr.isEmpty())
			return accountList;
		try
		{
			JSONArray array = new JSONArray(listStr);
			for (int i = 0; i < array.length(); i++)
			{
				AccountBean account = new AccountBean();
				JSONObject object = array.getJSONObject(i);
				account.parseJson(object);
				accountList.add(account);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return accountList;
	}

	/** 保存帐号列表 */
	public void saveAccountList(List<AccountBean> accountList)
	{
		PreferenceStore store = new PreferenceStore();
		JSONArray array = new JSONArray();
		// An account whose toJson fails is left out of the saved array.
		for (AccountBean account : accountList)
		{
			try
			{
				array.put(account.toJson());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		store.putString(USER_LIST_KEY, array.toString());
	}

	public void saveAccount(AccountBean account)
	{
		List<AccountBean> accountList = loadAccountList();
		if (accountList == null)
		{
			accountList = new ArrayList<AccountBean>();
		}
		// Matches by user id. The break is needed because removing inside a for-each would fail on
		// the next step. Example: saving B to [A, B, C] gives [B, A, C].
		for (AccountBean acc : accountList)
		{
			if (acc.getUserID() == account.getUserID())
			{
				// 删除已存在的帐户，后面把account插到第一个位置
				accountList.remove(acc);
				break;
			}
		}
		// 把最近切换到帐号放到第一个位置
		accountList.add(0, account);
		saveAccountList(accountList);
	}

	/** 登出 */
	public void logout()
	{
		// Before initOpenId this does nothing, and the callback is not notified either.
		if (appContext == null)
			return;
		// 统计信息
		OpenIdStats.setCurrentUser(null);
		// 关闭所有页面
		ActivityStack.getInstance().finishAll();
		// 默认帐号信息也设置为空
		PreferenceStore store = new PreferenceStore(appContext);
		// Clearing the last user keeps startLogin from logging in automatically next time.
		store.putString(LAST_USER_KEY, null);
		// 置空当前帐号
		OpenIdSdk.getInstance().setCurrentAccount(null);
		LoginResultCallback mLoginResultCallback = loginCallbackRef == null ? null
				: loginCallbackRef.get();
		// 发送登出通知，由开发者刷新游戏界面
		if (mLoginResultCallback != null)
			mLoginResultCallback.onLoginResult(
					IpayOpenidApi.USER_EXIT, null);
	}

	public void destroy()
	{
		if (NavigationBarUtils.getInstance() != null)
		{
			NavigationBarUtils.getInstance().release();
		}
		if (floatButton != null)
		{
			//悬浮球回收
			floatButton.recycle();
			// Setting the field to null lets a later showFloatButton build a fresh button.
			floatButton = null;
		}
		DebugLog.logError("OpenIDApplication", "应用销毁,清理悬浮球!");
	}

	public void startLogin(Context context, boolean isForce)
	{
		PreferenceStore sp = new PreferenceStore(context);
		String lastAccount = sp
				.getString(OpenIdSdk.LAST_USER_KEY, "");
		// A saved last account leads to automatic login, and LoginResultHandler handles its
		// result; otherwise the login screen opens. The event is reported in both cases, with the
		// force flag as the text true or false.
		if (!TextUtils.isEmpty(lastAccount))
		{
			autoLogin(context, lastAccount, isForce);// 默认是自动登录
		} else
		{
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			if(!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("OpenIsForceLogin", isForce + "");
		OpenIdStats.reportEvent("100002", data);
	}

	/**
	 * 上次登录自动登录
	 * @param context
	 * @param lastAccount
	 * @param isForce
	 */
	public void autoLogin(final Context context, String lastAccount, final boolean isForce)
	{
		try
		{
			// Malformed saved JSON is only printed: no screen opens and no callback is called.
			JSONObject object = new JSONObject(lastAccount);
			final AccountBean account = new AccountBean();
			account.parseJson(object);
			// 登陆
			LoginRequest loginRequest = new LoginRequest(
					2, OpenIdSdk.appKey,
					account.getloginName(), account.getUserDc());
			ProxyManager.getInstance().login(context, loginRequest,
					new LoginResultHandler(this, account, context));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * statisticsInit uses this to turn ABSHeader's numeric device type into a name; any code other
	 * than 300 or 200 becomes phone.
	 */
	public static String getDeviceType(int deviceType){

		String type = null;
		if (deviceType == 300) {
			type = "tablet";
		} else if (deviceType == 200) {
			type = "tv";
		} else {
			type = "phone"; //设备类型默认为phone
		}
		return type;
	}
}
