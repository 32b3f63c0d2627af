/*
 * Screen that unbinds the phone number from the current account. onCreate builds a masked phone
 * row and a six-digit code row with a get-code button, then creates the resend timer. Getting a
 * code sends an SMS request for the stored mobile, and submitting sends a BindSmsRequest with the
 * entered code. Replies arrive on UnbindHandler and are chosen by arg1. Both back and a completed
 * unbind return to a new SettingCenterActivity and finish this screen.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.account.AccountInfo;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.BindSmsRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.EditTextDialog;

import java.lang.ref.WeakReference;

public class UnbindPhoneActivity extends OpenIdBaseActivity implements
		OnClickListener {

	private static String TAG = "UnbindPhoneActivity";
	/**
	 * Created with the activity and passed to ProxyManager on every request, so replies come back
	 * to this screen.
	 */
	private UnbindHandler handler = new UnbindHandler(this);

	private AccountBean account;

	/**
	 * Static with a weak reference, so queued messages do not keep a destroyed activity alive; the
	 * cases that touch the activity check it for null first.
	 */
	private static class UnbindHandler extends Handler {

		WeakReference<UnbindPhoneActivity> activityRef;

		public UnbindHandler(UnbindPhoneActivity activity) {
			activityRef = new WeakReference<UnbindPhoneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OpenIdSdk.getInstance();
			UnbindPhoneActivity activity = activityRef.get();
			switch (msg.arg1) {
			// arg1 22 leads to onUnbindSuccess, which reports, toasts, clears the mobile and
			// returns to settings.
			case 22:
				if (activity != null) {
					activity.onUnbindSuccess();
				}
				break;
			// Case 23 needs no activity, so its stats event is sent even after the screen is gone.
			case 23:
				OpenIdStats.reportEvent("100040", null);
				break;
			// Case 33 stops the countdown; any other arg1 value is ignored.
			case 33:
				if (activity != null) {
					activity.cancelCountDown();
				}
			}
		}
	}

	/**
	 * Does nothing when the timer has not been created yet.
	 */
	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.resetTimer();
		}
	}

	private EditTextDialog mobileInputView;
	private EditText mobileEditText;

	private EditTextDialog codeInputView;
	private OpenIdBaseActivity.ResendCountDownTimer countDownTimer;
	/**
	 * verifyCode, codeRequested, codeEditText and submitButton are package-visible because
	 * UnbindCodeListener reads and writes them.
	 */
	String verifyCode;
	boolean codeRequested;
	EditText codeEditText;
	private TextView getCodeButton;
	Button submitButton;
	private AccountInfo codeInputConfig;
	private LinearLayout inputLayout;

	private void onUnbindSuccess() {
		OpenIdStats.reportEvent("100039", null);
		Toast.makeText(this,
				ResourceUtil.getString(this, "ipay_openid_unbind_success"),
				Toast.LENGTH_SHORT).show();
		// Clears the mobile on the in-memory current account, so the settings screen started next
		// sees no bound phone.
		account.setMobile(null);
		Intent intent = new Intent(this, SettingCenterActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRightButtonVisibility(View.GONE);
		setDialogTitle(ResourceUtil.getString(this, "ipay_openid_unbind_phone"));
		getLeftButton().setVisibility(View.VISIBLE);
		getLeftButton().setOnClickListener(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(
				ResourceUtil.getLayoutId(this, "ipay_openid_activity_layout_common"),
				getContentLayout());
		inputLayout = (LinearLayout) layout.findViewById(ResourceUtil.getId(this,
				"login_input_layout"));
		
		// Must come before initMobileInput, which reads the account's mobile.
		account = OpenIdSdk.getInstance().getCurrentAccount();
		
		// The mobile row is added first, so it sits above the code row in inputLayout.
		initMobileInput();
		initCodeInput();

		submitButton = (Button) layout.findViewById(ResourceUtil.getId(this,
				"submit_btn"));
		submitButton.setText(ResourceUtil.getStringId(this, "ipay_openid_unbind"));
		submitButton.setOnClickListener(this);
		layout.findViewById(ResourceUtil.getId(this, "tip_layout")).setVisibility(
				View.GONE);
		// Created after initCodeInput because it drives getCodeButton; it counts down timeout from
		// the base activity in 1000 ms ticks.
		countDownTimer = new OpenIdBaseActivity.ResendCountDownTimer(
				timeout, 1000, getCodeButton);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending replies and stops the timer, so no reply or tick reaches the finished
		// screen.
		handler.removeCallbacksAndMessages(null);
		cancelCountDown();
	}

	private void initCodeInput() {
		codeInputConfig = new AccountInfo();
		codeInputConfig.setUserName(ResourceUtil.getString(this,
				"ipay_openid_verifycode"));
		codeInputConfig.setLastLoginName(ResourceUtil.getString(this,
				"ipay_openid_verifycode_input_hint"));
		codeInputConfig.setLocked(true);
		codeInputConfig.setPhoneNumber(ResourceUtil.getString(this,
				"ipay_openid_get_verifycode"));

		codeInputView = new EditTextDialog(this, codeInputConfig,
				new UnbindCodeListener(this));
		getCodeButton = codeInputView.getHelpTextBtn();
		getCodeButton.setOnClickListener(this);
		codeEditText = codeInputView.getEditTextInput();
		// Limits the code to six digits, the exact length UnbindCodeListener requires before
		// enabling submit.
		codeEditText.setFilters(new InputFilter[] { new LengthFilter(6) });
		codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		inputLayout.addView(codeInputView, params);
	}

	private void initMobileInput() {
		AccountInfo config = new AccountInfo();
		config.setRememberMe(false);
		config.setUserName(ResourceUtil.getString(this, "ipay_openid_phone"));
		// No input listener is given, so edits to the phone row trigger no checks on this screen.
		mobileInputView = new EditTextDialog(this, config, null);
		mobileEditText = mobileInputView.getEditTextInput();
		mobileEditText.setFilters(new InputFilter[] { new LengthFilter(11) });
		mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Expects a non-null number to have at least seven characters: 13812345678 shows as
		// 138****5678, and null shows an empty field.
		String phoneNumber = account.getMobile();
		// mask the fourth to seventh digits
		phoneNumber = phoneNumber == null ? "" : phoneNumber.substring(0, 3)
				+ "****" + phoneNumber.substring(7);
		mobileEditText.setText(phoneNumber);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		inputLayout.addView(mobileInputView, params);
	}

	@Override
	public void onClick(View v) {
		// The bind request uses the stored full mobile, not the masked field text, with the code
		// stored by UnbindCodeListener; the reply comes back on handler.
		if (v == submitButton) {
			OpenIdStats.reportEvent("100038", null);
			int uid = account.getUserID();
			String mobile = account.getMobile();
			BindSmsRequest request = new BindSmsRequest(1, uid, mobile,
					verifyCode);
			ProxyManager.getInstance().bindSms(this, request, handler);
		} else if (v == getCodeButton) {
			// The countdown starts before the request is sent, and codeRequested is set afterwards
			// so the code watcher can enable submit.
			if (countDownTimer != null) {
				countDownTimer.start();
			}
			SendSmsRequest request = new SendSmsRequest(2, account.getMobile(),
					OpenIdSdk.appKey, account.getUserID());
			ProxyManager.getInstance().sendSms(this, request, handler);
			codeRequested = true;
		} else if (v.getId() == ResourceUtil.getId(this, "iv_left_button_back")) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, SettingCenterActivity.class);
		startActivity(intent);
		finish();
	}
}
