/*
 * Public entry point of the login SDK: a lazily created singleton that forwards to the OpenIdSdk
 * singleton. initOpenId must run first, because it stores the app key, platform id and application
 * context and sets up statistics. The login, logout and settings calls each first pass their
 * callback to prepareCallback, which fails without that context. Results reach the callback as the
 * codes below.
 */
package com.fentenix.openid.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.ui.SettingCenterActivity;
import com.fentenix.openid.channel.util.NavigationBarUtils;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.service.info.AppInfo;
import com.fentenix.openid.service.info.DeviceInfo;
import com.fentenix.openid.service.info.Header;
import com.fentenix.openid.service.info.UserInfo;
import com.fentenix.openid.service.statistics.Statistics;

public class IpayOpenidApi {

	public static final String TAG = "IpayOpenidApi";
	private static IpayOpenidApi accountApi;
	private OpenIdSdk mainSdk;

	public static int mRegType = 2;
	public static String mUserID = "";
	public static String mToken = "";
	public static String mUserName;

	/**
	 * Result codes passed as the first argument of LoginResultCallback.onLoginResult.
	 */
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_FAIL = 1;
	public static final int USER_EXIT = 2;
	public static final int LOGIN_ING = 3;
	public static final int LOGIN_FAIL_DEFAULT = 999;

	public static final int REQUEST_PERMISSION_CODE = 10;

	private IpayOpenidApi() {
		this.mainSdk = OpenIdSdk.getInstance();
	}

	/**
	 * @param context
	 * @param platformid 渠道
	 * @param appid 应用的ID
	 */
	public void initOpenId(Activity context, int platformid, String appid) {
		// These static values are read later; for example autoLogin puts appKey into its
		// LoginRequest. setContext keeps only the application context.
		OpenIdSdk.appKey = appid;
		mainSdk.setContext(context);
		NavigationBarUtils.getInstance().setActivity(context);
		OpenIdSdk.platformId = platformid;
		DeviceInfo.setUseGps(false);
		statisticsInit(context, appid);//初始化统计
		OpenIdStats.reportEvent("100001", null);
	}

	/**
	 * 显示 隐藏 悬浮球
	 */
	public void initFloatBtn(boolean isShowfloatBtn, LoginResultCallback callback) {
		// Creates the button only on the first call; after that, change visibility through
		// isShowFloatBtn.
		mainSdk.showFloatButton(isShowfloatBtn, callback);
	}

	/**
	 * 显示|隐藏 已经新建的悬浮球
	 */
	public void isShowFloatBtn(boolean isShowfloatBtn) {
		// Does nothing until initFloatBtn has created the button; after that, the shown flag and
		// the visibility change together.
		if (mainSdk.getFloatButton() == null) {
			return;
		} else {
			mainSdk.setFloatShown(isShowfloatBtn);
			mainSdk.getFloatButton().setVisibility(isShowfloatBtn ? View.VISIBLE : View.GONE);
		}
	}

	public static IpayOpenidApi getInstance() {
		if (accountApi == null) {
			synchronized (IpayOpenidApi.class) {
				if (accountApi == null) {
					accountApi = new IpayOpenidApi();
				}
			}
		}
		return accountApi;
	}

	/**
	 * 打点统计init
	 * @param context
	 */
	public void statisticsInit(Activity context, String appid) {
		// Builds the statistics header from ABSHeader constants, a fixed channel id and the device
		// type mapped from its numeric code. If the package lookup fails, appInfoBean stays null
		// and is passed on as null. mStatistics is always passed as null.
		Statistics mStatistics = null;
		Header headerBean = null;
		AppInfo appInfoBean = null;
		UserInfo userInfoBean;

		userInfoBean = new UserInfo();
		PackageManager packageManager = context.getPackageManager();
		String statVersion = ABSHeader.Version;
		String appBundleVersion = ABSHeader.SdkVersion;
		String channelID = "999";
		String deviceType = OpenIdSdk.getDeviceType(ABSHeader.DeviceType);
		int platID = ABSHeader.PlatID;

		headerBean = new Header(statVersion, appBundleVersion, channelID, appid, deviceType, platID);

		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

			String firstInstallTime = "";
			// firstInstallTime, in milliseconds since the epoch, is read only above API level 8
			// and is left empty otherwise.
			if (Build.VERSION.SDK_INT > 8) {
				firstInstallTime = "" + packageInfo.firstInstallTime;
			}
			String appInstallerName = applicationInfo.name;
			String appPackage = applicationInfo.packageName;
			String appbundleVersion = packageInfo.versionName;
			String appBundleName = "";
			appInfoBean = new AppInfo(appInstallerName, appPackage, appbundleVersion, firstInstallTime, appBundleName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Statistics.init(context, mStatistics, headerBean, appInfoBean, userInfoBean, "http://data.sdk.example:8082/useractive",
				"http://data.sdk.example:8082/useractive", false);
	}

	/**
	 * 退出帐户 1 清楚本地切换状态 2 回复用户登录前状态
	 */
	public void exitOpenId(LoginResultCallback callback) {
		// prepareCallback keeps this callback weakly, so logout can send USER_EXIT to it.
		if (!mainSdk.prepareCallback(callback)) {
			return;
		}
		mainSdk.logout();
	}

	/**
	 * SDK退出资源回收，清理浮动球
	 */
	public void destory() {
		mainSdk.destroy();
	}

	/**
	 * 游戏启动动作完成后判断是否需要自动登录
	 * <p/>
	 * <pre>
	 *     自动登录(autoLogin): 优先玩家上次选择的账号，场景：启动游戏时已经登录过
	 *     如果本地没有玩家数据 显示登录页面
	 * </pre>
	 *
	 * @param context
	 * @param isForce
	 * @param callback
	 */
	public void loginOpenId(Activity context, boolean isForce, LoginResultCallback callback) {
		if (!mainSdk.prepareCallback(callback)) {
			return;
		}
		// The force flag is stored as the in-progress flag before login starts.
		mainSdk.setLoginInProgress(isForce);
		mainSdk.startLogin(context, isForce);
	}

	public void settingCenterOpenId(Activity context, LoginResultCallback callback) {
		if (!mainSdk.prepareCallback(callback)) {
			return;
		}
		// context is an Activity here, so starting the settings screen needs no new-task flag.
		Intent intent = new Intent();
		intent.setClass(context, SettingCenterActivity.class);
		context.startActivity(intent);
		OpenIdStats.reportEvent("100003", null);//打点统计 个人中心按钮
	}
}
