/*
 * Account registration screen built inside the base dialog frame. A name field and a password
 * field are added to an input container, and the register button is enabled only once both meet
 * minimum lengths. Register sends a type-1 RegisterRequest with the name, the processed password
 * and the device ID; one-click sends a type-2 request with only the app key and device ID.
 * ProxyManager reports back through RegisterHandler, whose arg1 code picks the next step: saving
 * the account and moving to phone binding, clearing a rejected name, or opening
 * OneRegisterActivity with an account built from the response. Back always returns to
 * LoginActivity.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.response.RegisterRsp;
import com.fentenix.openid.channel.util.DeviceInfo;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.AccountInputView;
import com.fentenix.openid.channel.view.PasswordDialog;

import org.json.JSONException;

/**
 * 注册帐号
 */
public class RegisterActivity extends OpenIdBaseActivity implements View.OnClickListener {

	private static String TAG = "RegisterActivity";

	/* 用户名输入框 */
	private EditText nameEdit;
	/* 密码输入框 */
	private EditText passwordEdit;
	/* 注册按钮 */
	private Button registerButton;
	/* 快速注册按钮 */
	private Button oneClickButton;
	/* 输入框的容器 */
	private LinearLayout inputLayout;
	/* 用户名输入框布局 */
	private AccountInputView nameInputView;
	/* 密码输入框布局 */
	private PasswordDialog passwordInputView;
	
	
	
	/**
	 * Created with the looper of the thread that constructs the activity, so register replies are
	 * handled on that thread and can touch the views.
	 */
	private RegisterHandler handler = new RegisterHandler(Looper.myLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left arrow leads back through onBackPressed and the close cross is hidden, so this
		// screen can only be left towards LoginActivity or onward after a reply.
		getLeftButton().setVisibility(View.VISIBLE);
		getLeftButton().setOnClickListener(this);
		// 屏蔽右边的叉号
		getRightButton().setVisibility(View.GONE);
		setDialogTitle(ResourceUtil.getString(this, "ipay_openid_register"));
		// inflate with a root attaches to it and returns the root, so the result is the base
		// content layout itself, which is a LinearLayout.
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "ipay_openid_activity_layout_register"), getContentLayout());

		/* 输入框容器 */
		inputLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(this, "login_input_layout"));

		/* 初始化用户名输入框 */
		initNameInput();

		/* 初始化密码输入框 */
		initPasswordInput();

		registerButton = (Button) contentView.findViewById(ResourceUtil.getId(this, "login_btn"));
		registerButton.setText(ResourceUtil.getString(this, "ipay_openid_register"));
		oneClickButton = (Button) contentView.findViewById(ResourceUtil.getId(this, "register_oneclick"));
		oneClickButton.setText(ResourceUtil.getString(this, "ipay_openid_register_oneclick"));

		registerButton.setOnClickListener(this);
		oneClickButton.setOnClickListener(this);

		/* 用户协议 */
		TextView tv = (TextView) contentView.findViewById(ResourceUtil.getId(this, "protocol_tv"));
		String res = getResources().getString(ResourceUtil.getStringId(this, "ipay_openid_user_agreenment"));
		setAgreementText(res, tv);
	}

	/**
	 * 初始化用户名输入框
	 */
	private void initNameInput() {
		// Each input view gets a watcher bound to this activity, and its EditText is kept for
		// reading the typed value.
		nameInputView = new AccountInputView(this, new RegisterNameWatcher(this));
		nameEdit = nameInputView.getEditTextInput();
		
		inputLayout.addView(nameInputView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	
	/**
	 * 初始化密码输入框
	 */
	private void initPasswordInput() {
		
		passwordInputView = new PasswordDialog(this, new RegisterPasswordWatcher(this));
		
		passwordEdit = passwordInputView.getEditTextInput();
		
		/* 密码 */
		inputLayout.addView(passwordInputView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * 更新注册按钮的状态
	 */
	final void updateRegisterButton() {
		// Spaces are stripped before counting, so "ab c" counts 3 and keeps the button disabled.
		// The minimums are 4 name characters and 6 password characters.
		int userlen = nameEdit.getText().toString().trim().replace(" ", "").length();
		int passlen = passwordEdit.getText().toString().trim().replace(" ", "").length();
		if (userlen >= 4 && passlen >= 6) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}

	}

	/**
	 * 实现用户协议的点击效果
	 */
	private void setAgreementText(String source, TextView tv) {
		SpannableString sp = new SpannableString(source);
		// The link span covers all but the first and last characters; for an 8-character string it
		// spans indices 1 to 6.
		sp.setSpan(new RegisterLinkSpan(this), 1, source.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(sp);
		// LinkMovementMethod is what lets the span receive clicks.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view ID, resolved at runtime through ResourceUtil.
		if (v.getId() == ResourceUtil.getId(this, "login_btn")) {
			OpenIdStats.reportEvent("100013", null);
			doRegister();
		} else if (v.getId() == ResourceUtil.getId(this, "iv_left_button_back")) {
			OpenIdStats.reportEvent("100017", null);
			onBackPressed();
		} else if (v.getId() == ResourceUtil.getId(this, "register_oneclick")) {
			OpenIdStats.reportEvent("100014", null);
			String deviceId = DeviceInfo.getTerminalId(this);
			// One-click registration sends type 2 with only the app key and device ID, with no
			// name or password.
			RegisterRequest registerRequest = new RegisterRequest(2, OpenIdSdk.appKey, deviceId);
			ProxyManager.getInstance().register(this, registerRequest, handler);
		}
	}

	/**
	 * 进行注册
	 */
	private void doRegister() {
		String deviceId = DeviceInfo.getTerminalId(this);
		// Name and password are trimmed, but inner spaces are kept, unlike in the length check in
		// updateRegisterButton.
		String name = nameEdit.getText().toString().trim();
		String passwd = passwordEdit.getText().toString().trim();
		// Type 1 carries the typed name; the password goes through ProxyManager.encryptPassword
		// before being put in the request.
		RegisterRequest registerRequest = new RegisterRequest(1, OpenIdSdk.appKey, name, ProxyManager.encryptPassword(passwd), deviceId);
		ProxyManager.getInstance().register(this, registerRequest, handler);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour: it reopens LoginActivity and closes this screen.
		startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
		finish();
	}

	class RegisterHandler extends Handler {
		public RegisterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = OpenIdSdk.getInstance().getAppContext();
			RegisterRsp rsp = (RegisterRsp) msg.obj;
			// The header is read before the switch, so every message must carry a RegisterRsp in
			// obj.
			String errorMsg = rsp.getmHeader().ErrMsg;
			switch (msg.arg1) {
			// Success path: shows a toast, writes the current OpenIdSdk account as the last user,
			// saves it and sets it on OpenIdStats. A JSONException from toJson skips the save and
			// the stats user, but navigation to BindPhoneActivity still happens.
			case 18:
				Toast.makeText(context, ResourceUtil.getString(context, "ipay_openid_register_success"), Toast.LENGTH_SHORT).show();
				try {
					PreferenceStore store = new PreferenceStore(context);
					AccountBean accountBean = OpenIdSdk.getInstance().getCurrentAccount();
					store.putString(OpenIdSdk.LAST_USER_KEY, accountBean.toJson().toString());
					OpenIdSdk.getInstance().saveAccount(accountBean);
					OpenIdStats.setCurrentUser(new OpenIdStats.OpenUserInfo(accountBean.getloginName(), accountBean.getUserID()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(RegisterActivity.this, BindPhoneActivity.class);
				startActivity(intent);
				finish();
				OpenIdStats.reportEvent("100015", null);
				break;
			case 19:
				// Return code 204 empties and refocuses the name field; any other failure only
				// reports the event.
				if (rsp.getmHeader().RetCode == 204) {
					// 返回码为204时，再次聚焦用户名输入框, 并清空
					nameEdit.requestFocus();
					nameEdit.setText("");
				}
				OpenIdStats.reportEvent("100016", null);
				break;
			case 38:
				if (rsp == null) {
					return;
				}
				Intent intentQuickLogin = new Intent(RegisterActivity.this, OneRegisterActivity.class);
				// A fresh AccountBean is filled from the response and handed to
				// OneRegisterActivity as the curUser extra.
				AccountBean bean = new AccountBean();
				bean.initAccount(rsp);
				intentQuickLogin.putExtra("curUser", bean);
				startActivity(intentQuickLogin);
				finish();
				OpenIdStats.reportEvent("100019", null);
				break;
			case 39:
				OpenIdStats.reportEvent("100020", null);
				break;
			}
		}
	}
}
