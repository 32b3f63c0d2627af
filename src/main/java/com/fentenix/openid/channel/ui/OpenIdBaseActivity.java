/*
 * Base for the SDK's dialog-styled screens. onCreate builds a shared frame with a title bar, back
 * and close buttons and a centred content area that subclasses fill through getContentLayout. It
 * also registers the activity on ActivityStack until onDestroy removes it. The end of a login flow
 * runs through finishAuthFlow, goNameAuthOrFinish and returnLoginResult: they read the current
 * account from OpenIdSdk, choose between the name-authentication screen and delivering a result to
 * the app's callback, then close every stacked activity. ResendCountDownTimer drives a countdown
 * label on a resend button, and logout clears both the stored and the in-memory account.
 */
package com.fentenix.openid.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.channel.util.ResourceUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话框样式的baseactivity
 */
public class OpenIdBaseActivity extends Activity {
	private ImageView leftBackButton;
	private ImageView rightButton;
	public LinearLayout contentLayout;
	private RelativeLayout titleLayout;
	public static int timeout = 2 * 60 * 1000;// 倒计时120s
	public float contentWidth;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because a window feature can't be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// OpenIdSdk.platformId is passed directly as the requested orientation constant.
		setRequestedOrientation(OpenIdSdk.platformId);
		setContentView(ResourceUtil.getLayoutId(this, "ipay_openid_base_activity_layout"));
		titleLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "title_layout"));
		leftBackButton = (ImageView) titleLayout.findViewById(ResourceUtil.getId(this, "iv_left_button_back"));
		rightButton = (ImageView) titleLayout.findViewById(ResourceUtil.getId(this, "dialog_title_right_btn"));
		// The close button's handling is shared by every subclass through BaseBackClickListener; a
		// subclass that doesn't want it hides the button.
		rightButton.setOnClickListener(new BaseBackClickListener(this));
		contentLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "activity_content_layout"));
		// Pushing here and removing in onDestroy keeps ActivityStack holding the live SDK screens,
		// which lets returnLoginResult close them all with finishAll.
		ActivityStack.getInstance().push(this);
		View contentView = findViewById(ResourceUtil.getId(this, "sub_activity_contentview"));
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// In landscape the dialog width comes from the shorter side. On a 1920x1080 screen this
		// gives a 1050 px wide dialog, the same as portrait 1080x1920. contentWidth, however, is
		// screenWidth minus 30 in both branches, so it is 1890 in landscape and 1050 in portrait.
		if (screenHeight < screenWidth) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( screenHeight-30, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentView.setLayoutParams(params);
			contentWidth = screenWidth-30;
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth -30 , RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentView.setLayoutParams(params);
			contentWidth = screenWidth-30;
		}
		
		contentView.setOnLongClickListener(new VersionLongClickListener(this));
		
		// The SDK's floating button, if one exists, is hidden while this screen is open.
		if (OpenIdSdk.getInstance().getFloatButton() != null) {
			OpenIdSdk.getInstance().getFloatButton().setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so the stack doesn't keep an activity that is being
		// destroyed.
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	/**
	 * 判断是否需要返回登录结果或进入实名认证，若都不需要则则直接结束流程
	 */
	public void finishAuthFlow() {
		// Only the phone-binding screen may continue to name authentication; any other screen
		// delivers the result and closes itself.
		if (this instanceof BindPhoneActivity) {
			goNameAuthOrFinish();
		} else {
			returnLoginResult();
			finish();
		}
	}

	/**
	 * 回传登录结果给APP
	 */
	public void returnLoginResult() {
		AccountBean account = OpenIdSdk.getInstance().getCurrentAccount();
		LoginResultCallback callback = (OpenIdSdk.getInstance().loginCallbackRef == null ? null
				: OpenIdSdk.getInstance().loginCallbackRef.get());
		// Because && binds tighter than ||, this reads (account present and not a failed forced
		// auth) or no callback. The else branch therefore runs only with a non-null callback. The
		// success branch builds JSON only when the callback is non-null, which in turn implies the
		// account is non-null. With no callback, nothing is reported but the stack is still
		// cleared.
		if (account != null && (account.getAuthManner() != AccountBean.FORCE_AUTH || account.getAuthState() != AccountBean.AUTH_FAIL) || callback == null) {
			// 回传登录成功的结果
			if (callback != null) {
				JSONObject jobj = new JSONObject();
				try {
					// An old user ID of -1 means there is none; otherwise the old ID is reported
					// in place of the current one.
					if (account.getOldUserID() != -1) {
						jobj.put("userID", account.getOldUserID());
					} else {
						jobj.put("userID", account.getUserID());
					}
					jobj.put("loginName", account.getloginName());
					jobj.put("loginToken", account.getLoginToken());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onLoginResult(IpayOpenidApi.LOGIN_SUCCESS, jobj.toString());
			}
		} else {
			// 没有账号或未完成实名认证，回传失败
			JSONObject jobj = new JSONObject();
			try {
				// The failure payload carries only an empty loginName.
				jobj.put("loginName", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onLoginResult(IpayOpenidApi.LOGIN_FAIL, jobj.toString());
		}
		// Runs on every path, including when no callback was invoked.
		ActivityStack.getInstance().finishAll();// 结束所有的activity
	}

	/**
	 * 判断是否要进入实名认证
	 */
	public void goNameAuthOrFinish() {
		AccountBean account = OpenIdSdk.getInstance().getCurrentAccount();
		// Name authentication is required when the state is AUTH_FAIL and the manner isn't
		// CLOSE_AUTH; otherwise the result goes straight back to the app.
		if (account != null && account.getAuthState() == AccountBean.AUTH_FAIL && account.getAuthManner() != AccountBean.CLOSE_AUTH) {
			startActivity(new Intent(this, NameAuthActivity.class));
			finish();
		} else {
			returnLoginResult();
		}
	}

	/**
	 * Countdown for a resend button. On each tick it disables the TextView and shows the remaining
	 * seconds; when finished or reset it restores the original text and re-enables the view.
	 */
	class ResendCountDownTimer extends CountDownTimer{

		private WeakReference<TextView> viewRef;
		private String originalText;
		private boolean finished=false;
		
		public ResendCountDownTimer(long millisInFuture, long countDownInterval,TextView view) {
			super(millisInFuture, countDownInterval);
			// Held weakly so a running timer doesn't keep the view, and its activity, alive; every
			// callback checks for null.
			this.viewRef = new WeakReference<TextView>(view);
			// Captured once here, so the text restored later is the label as it was when the timer
			// was built.
			originalText = view.getText().toString();
		}

		@Override
		public void onTick(long millisUntilFinished) {

			TextView view = viewRef.get();
			if(view != null){
				view.setEnabled(false);
				// Integer division truncates, so 59500 ms left shows 59s.
				view.setText("重新获取(" + millisUntilFinished/1000 + "s)");
			}
			
		}

		@Override
		public void onFinish() {

			TextView view = viewRef.get();
			if(view != null){
				view.setEnabled(true);
				view.setText(originalText);
			}
			
		}
		
		public void resetTimer() {

			// Cancelling first stops further ticks from overwriting the restored label.
			cancel();
			TextView view = viewRef.get();

			if(view != null){
				view.setEnabled(true);
				view.setText(originalText);
			}
		}
		
	}
	
	/**
	 * 清除缓存的登录信息
	 */
	public void logout() {
		// Both the persisted last-user entry and the in-memory current account are cleared, so
		// neither can bring the session back.
		new PreferenceStore(getApplicationContext()).putString(OpenIdSdk.LAST_USER_KEY, null);
		OpenIdSdk.getInstance().setCurrentAccount(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 设置标题
	 */
	public void setDialogTitle(String title) {
		// The title view is looked up on each call rather than cached.
		TextView titleText = (TextView) titleLayout.findViewById(ResourceUtil.getId(this, "dialog_master_title"));
		titleText.setText(title);
	}

	/**
	 * 获取左边的按钮(返回图标)
	 */
	public ImageView getLeftButton() {
		return leftBackButton;
	}

	/**
	 * 获取右边的按钮(叉号图标)
	 */
	public ImageView getRightButton() {
		return rightButton;
	}

	/**
	 * 设置右边按钮的显示
	 */
	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}
}
