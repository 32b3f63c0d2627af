/*
 * Sets up the demo screen, then initialises the SDK singleton with the platform and app IDs, turns
 * on the floating button and starts a login. One callback is shared by the button and the login,
 * and every result lands in the text view. The SDK is torn down in onDestroy before the activity
 * itself.
 */
package com.cytalin.yyxy.guanfang;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;

/**
 * 接入示例：游戏的主界面，初始化SDK、显示悬浮球并登录，把登录结果显示在界面上
 */
public class MainActivity extends Activity {

	/** 应用ID */
	public static final String APP_ID = "3001000001";
	/** 渠道，同时是SDK界面的屏幕方向（1 竖屏） */
	public static final int PLATFORM_ID = 1;

	private TextView resultView;

	private final LoginResultCallback callback = new LoginResultCallback() {
		@Override
		public void onLoginResult(int code, String json) {
			resultView.setText(code + " " + json);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Assigned before any SDK call, so the view is already set when a login result arrives.
		resultView = (TextView) findViewById(R.id.textView);
		IpayOpenidApi api = IpayOpenidApi.getInstance();
		api.initOpenId(this, PLATFORM_ID, APP_ID);
		api.initFloatBtn(true, callback);
		api.loginOpenId(this, false, callback);
	}

	@Override
	protected void onDestroy() {
		IpayOpenidApi.getInstance().destory();
		super.onDestroy();
	}
}
