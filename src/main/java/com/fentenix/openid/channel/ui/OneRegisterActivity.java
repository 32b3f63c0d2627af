/*
 * Shows the name and password created for a one-click registration and lets the user confirm them.
 * onCreate takes the AccountBean passed as the "curUser" extra and prefills the name and password
 * rows, with the password shown in plain text. It enables confirm only when both values are
 * non-empty and fills the agreement line with a clickable link. Confirming makes that account
 * current, saves it as the last user and to the account store, then moves on to BindPhoneActivity;
 * back goes to LoginActivity.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.AccountInputView;
import com.fentenix.openid.channel.view.PasswordDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OneRegisterActivity extends OpenIdBaseActivity implements
		View.OnClickListener {

	private AccountInputView accountView;// 用户名

	private PasswordDialog passwordView;

	private String loginName;
	private String password;

	private EditText accountInput;
	private EditText passwordInput;
	private Button submitButton;
	private LinearLayout inputLayout;

	private static String TAG = OneRegisterActivity.class.getSimpleName();
	private AccountBean account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// The "curUser" extra must be present, since its login name and password are read at once.
		account = (AccountBean) intent.getSerializableExtra("curUser");
		loginName = account.getloginName();
		password = account.getPassWord();

		getLeftButton().setVisibility(View.VISIBLE);
		getLeftButton().setOnClickListener(this);
		getRightButton().setVisibility(View.GONE);
		setDialogTitle(ResourceUtil.getString(this,
				"ipay_openid_register_oneclick"));

		// 从布局文件获取顶级布局，并把它添加到内容布局中。
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(ResourceUtil
				.getLayoutId(this, "ipay_openid_activity_layout_register"),
				getContentLayout());
		inputLayout = (LinearLayout) mainLayout
				.findViewById(ResourceUtil.getId(this, "login_input_layout"));

		/** 添加账号view **/
		addAccountView();
		/** 添加密码view **/
		addPasswordView();

		submitButton = (Button) mainLayout.findViewById(ResourceUtil.getId(this,
				"login_btn"));
		// Confirm is enabled only when both values are non-empty, and TextUtils.isEmpty also
		// treats null as empty. For example, a name with an empty password leaves the button
		// disabled.
		if (loginName != null && password != null && !TextUtils.isEmpty(loginName)
				&& !TextUtils.isEmpty(password)) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
		submitButton.setOnClickListener(this);

		// 隐藏一键注册布局
		mainLayout.findViewById(ResourceUtil.getId(this, "register_oneclick"))
				.setVisibility(View.GONE);

		// 一键登录协议
		TextView toast_tv = (TextView) mainLayout.findViewById(ResourceUtil.getId(
				this, "toast_tv"));
		toast_tv.setText(ResourceUtil.getStringId(this,
				"ipay_openid_agreen_login"));

		TextView protocol_tv = (TextView) mainLayout.findViewById(ResourceUtil
				.getId(this, "protocol_tv"));
		String msg = getResources().getString(
				ResourceUtil.getStringId(this,"ipay_openid_user_agreenment"));
		setAgreementText(msg, protocol_tv);

	}

	private void addAccountView() {
		accountView = new AccountInputView(this, false, null);
		accountInput = accountView.getEditTextInput();
		accountInput.setText(loginName);
		inputLayout.addView(accountView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void addPasswordView() {
		passwordView = new PasswordDialog(this, false, null);
		passwordInput = passwordView.getEditTextInput();
		passwordInput.setText(password);
		// HideReturnsTransformationMethod displays the password characters instead of masking
		// them, so the generated password is visible.
		passwordInput.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance()); // 显示密码
		inputLayout.addView(passwordView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Wraps the agreement text in a link span that covers all but the first and last characters;
	 * for a 6-character text the link spans indices 1 to 4. The text needs at least two
	 * characters, or the end index falls before the start and setSpan rejects the range. The span
	 * is appended after any existing text, and LinkMovementMethod is needed for it to receive
	 * clicks.
	 */
	private void setAgreementText(String text, TextView tv_agreetment_protocol) {
		SpannableString ss = new SpannableString(text);
		com.fentenix.openid.channel.ui.OneRegisterLinkSpan linkSpan = new com.fentenix.openid.channel.ui.OneRegisterLinkSpan(OneRegisterActivity.this);
		// 链接范围不含首尾两个字符
		ss.setSpan(linkSpan, 1, text.length() - 1,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_agreetment_protocol.append(ss);
		tv_agreetment_protocol.setMovementMethod(LinkMovementMethod
				.getInstance());
	}

	/**
	 * 用户协议链接，点击后打开协议页面。
	 */
	public class OneRegisterLinkSpan extends ClickableSpan {
		/**
		 * The context used to start the agreement page.
		 */
		private Context mContext;

		public OneRegisterLinkSpan(Context ctx) {
			mContext = ctx;
		}

		/**
		 * Keeps the default link drawing but turns off the underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// 不显示下划线
			ds.setUnderlineText(false);

		}

		/**
		 * Opens CommonWebActivity with no extras.
		 */
		@Override
		public void onClick(View widget) {

			Intent intent = new Intent(mContext,
					CommonWebActivity.class);
			mContext.startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		// Records a stats event, writes the password back into the account and makes it current.
		// It then saves the account's JSON under LAST_USER_KEY, calls saveAccount, and goes to
		// phone binding. If toJson throws, only the last-user entry is skipped; saveAccount and
		// navigation still run.
		if (v.getId() == ResourceUtil.getId(this, "login_btn")) {
			OpenIdStats.reportEvent("100018", null);
			account.setPassWord(password);
			OpenIdSdk.getInstance().setCurrentAccount(account);
			Context context = OpenIdSdk.getInstance().getAppContext();
			// 保存用户名，下一次默认登录
			PreferenceStore pref = new PreferenceStore(context);
			JSONObject userObj = null;
			try {
				userObj = account.toJson();
				pref.putString(OpenIdSdk.LAST_USER_KEY, userObj.toString());
			} catch (JSONException e) {

				e.printStackTrace();
			}
			OpenIdSdk.getInstance().saveAccount(account);// 保存用户对象

			goToBindPhone();

		} else if (v.getId() == ResourceUtil.getId(this, "iv_left_button_back")) {
			OpenIdStats.reportEvent("100021", null);
			onBackPressed();
		}

	}

	// 选择进入绑定界面
	private void goToBindPhone() {
		// Finishing here means that back from the bind screen does not return to this registration
		// screen.
		Intent intent = new Intent(this, BindPhoneActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always returns to LoginActivity and finishes this screen.
		Intent intent = new Intent(OneRegisterActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();

	}

}
