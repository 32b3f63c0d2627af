/*
 * Entry point for account, real-name and SMS operations. Each public method shows a loading
 * dialog, then sends its request through NetConnector with a callback that dismisses the dialog
 * and reports back through the caller's Handler. One dialog is shared statically across all
 * operations, so starting a new operation replaces any dialog still showing. The class also
 * provides the password encryption that AccountBean.setPassWord uses.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.fentenix.openid.channel.network.NetConnector;
import com.fentenix.openid.channel.request.AuthElementRequest;
import com.fentenix.openid.channel.request.BindAccountRequest;
import com.fentenix.openid.channel.request.BindSmsRequest;
import com.fentenix.openid.channel.request.ChangeLoginNameRequest;
import com.fentenix.openid.channel.request.ChangePasswordRequest;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.request.ParamListRequest;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.request.VerifySmsRequest;
import com.fentenix.openid.channel.util.DebugLog;
import com.fentenix.openid.channel.view.LoadingDialog;
import com.fentenix.openid.crypto.RsaUtil;

/**
 * 业务类
 *
 */
public class ProxyManager {


	// 单例模式
	private static ProxyManager instance;

	private static final String TAG = "ProxyManager";
	
	/**
	 * Only one dialog exists at a time: showProgress replaces it, and dismissProgress, called from
	 * the callbacks, closes it.
	 */
	private static ProgressDialog progressDialog;
	
	public int errorCode = 0;
	
	public String account = "", token = "", extra = "";
	
	private ProxyManager() {
	}

	/**
	 * 单例
	 * @return
	 */
	public static synchronized ProxyManager getInstance() {
		// Created lazily on first call; the synchronized getter keeps two threads from creating
		// two instances.
		if (instance == null) {
			instance = new ProxyManager();
		}
		return instance;
	}

	/**
	 * 实名认证
	 * @param context
	 * @param request
	 * @param handler
	 */
	public void nameAuth(Context context, AuthElementRequest request, Handler handler) {
		showProgress(context);
		// Every operation follows this order: show the dialog, then send; the matching callback
		// closes the dialog.
		NetConnector.getInstance().sendAbsRequest(request, new AuthResultCallback(this, handler));
	}

	/**
	 * 登录
	 *
	 * @param context
	 * @param request
	 * @param handler
	 */
	public void login(Context context, final LoginRequest request, final Handler handler) {
   		showProgress(context);
   		NetConnector.getInstance().sendAbsRequest(request, new LoginCallback(this, context, request, handler));
	}

	/**
	 * 注册
	 *
	 * @param context
	 * @param request
	 * @param handler
	 */
	public void register(Activity context,final RegisterRequest request,final Handler handler){
		showProgress(context);
		NetConnector.getInstance().sendAbsRequest(request, new RegisterCallback(this, request, context, handler));
	}

	/**
	 * 绑定手机号
	 *
	 * @param request
	 */
	public void bindAccount(Activity context, BindAccountRequest request, Handler handler){
		showProgress(context);
        NetConnector.getInstance().sendAbsRequest(request, new BindAccountCallback(this, context, handler));
	}

	/**
	 * 绑定手机
	 *
	 * @param request
	 */
	public void bindSms(Activity context, BindSmsRequest request, Handler handler) {
		showProgress(context);
		NetConnector.getInstance().sendAbsRequest(request, new BindSmsCallback(this, context, handler));
	}

	/***
	 * 提交密码
	 * @param context
	 * @param request
	 * @param handler
	 */
	public void changePassword(Activity context, ChangePasswordRequest request, Handler handler) {
		showProgress(context);
		NetConnector.getInstance().sendAbsRequest(request, new ModPwdCallback(this, context, handler));
	}

	/**
	 * 修改昵称
	 * @param context
	 * @param request
	 * @param handler
	 */
	public void changeLoginName(Activity context, ChangeLoginNameRequest request, Handler handler) {
		showProgress(context);
		NetConnector.getInstance().sendAbsRequest(request, new ModNameCallback(this, context, handler));
	}

	/**
	*	发送短信验证码
	* @param context
	* @param request
	* @param handler
	*/
	public void sendSms(Activity context, SendSmsRequest request, Handler handler) {
		showProgress(context);
		// SMS sending and checking go through sendOneClickPay, the "oneclickpay" route, instead of
		// the "abs" route used above.
		NetConnector.getInstance().sendOneClickPay(request, new SendSmsCallback(this, context, handler));
	}

	/**
	*	校验短信验证码
	 * @param context
	 * @param request
	 * @param handler
	*/
	public void verifySms(Activity context, VerifySmsRequest request, Handler handler) {
		showProgress(context);
		NetConnector.getInstance().sendOneClickPay(request, new ValidSmsCallback(this, context, handler));
	}

	/****
	 * 实名信息录入
	 * @param context
	 * @param request
	 * @param handler
	 */
	public void realName(Activity context, ParamListRequest request, Handler handler) {
		showProgress(context);
		NetConnector.getInstance().sendAbsRequest(request, new OpenidInfoCallback(this, context, handler));
	}

	/**
	 * 显示进度条
	 *
	 */
	private static void showProgress(Context ctx) {
		DebugLog.logInfo("", "---this is show prograss---"+progressDialog);
		// A null context shows nothing and leaves any current dialog in place.
		if(ctx == null)
			return;
		// A dialog still showing from an earlier operation is closed first, so overlapping
		// operations end up with only the newest dialog. Whichever of their callbacks arrives
		// first closes it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new LoadingDialog(ctx);
		progressDialog.show();

	}

	/**
	 * 隐藏进度条
	 *
	 */
	static void dismissProgress() {
		DebugLog.logInfo("", "---this is dismiss prograss---"+progressDialog);
		// Does nothing when no dialog is showing, so calling it twice has no further effect.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static String encryptPassword(String password) {
		// Null and empty passwords are returned unchanged. Otherwise the result is the prefix
		// "!!0001" followed by RsaUtil's encryption of the password with the constant key text, so
		// "abc" becomes "!!0001" plus ciphertext. Any exception returns the plain password with no
		// prefix.
		if (password != null && !TextUtils.isEmpty(password)) {
			try {
				return "!!0001"
						+ RsaUtil
								.encryptWithPublicKey(
										password,
										"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQO7t4PPuu984gJ55Pm11Bh3+4iC+S/QqZJmXhCvRGVq9IYWzD4MCwKhHn/Qdx9i2z5YqPNqeGXLHsXUirkZ7YDeZItOSt80HjqOkYcuphUnpX5kQkOauj5O38oBTVO4PO5UjakCDuGdem9DqMUBBQND0aDrfvuqWrXaj05b0ggQIDAQAB");
			} catch (Exception e) {
				return password;
			}
		}
		return password;
	}
}
