/*
 * Recovers a password by SMS. The user enters an account name, requests a code, types it and
 * submits it for verification, then moves on to ModifyPasswordActivity. Requests go through
 * ProxyManager, and replies return to a handler that dispatches on msg.arg1 (32 send success, 33
 * send failed, 34 verified) to the activity held through a WeakReference. The account field is
 * filled from the intent extra "account" and read by both requests. A resend countdown is started
 * on each code request and stopped on failure, in onDestroy and in finish.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.account.AccountInfo;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.request.VerifySmsRequest;
import com.fentenix.openid.channel.response.SendSmsRsp;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.AccountInputView;
import com.fentenix.openid.channel.view.EditTextDialog;
import com.fentenix.openid.channel.view.MessageDialog;

import java.lang.ref.WeakReference;

public class FindPasswordActivity extends OpenIdBaseActivity implements
		View.OnClickListener {
	private static String TAG = "FindPasswordActivity";
	private LinearLayout inputLayout;
	AccountInputView usernameView;
	EditText usernameEdit;
	private EditTextDialog verifyCodeView;
	private AccountInfo verifyCodeRequest;
	EditText verifyCodeEdit;
	TextView getCodeBtn;
	Button submitBtn;
	String account;
	ResendCountDownTimer countDown;
	private boolean countingDown = false;
	/**
	 * Set when a code is requested and cleared again when sending fails.
	 */
	boolean codeSent;
	private FindPasswordHandler handler = new FindPasswordHandler(this);

	/**
	 * The handler is static and holds the activity weakly, so a late reply does not keep a closed
	 * screen alive. Each case checks the reference before use.
	 */
	private static class FindPasswordHandler extends Handler {

		WeakReference<FindPasswordActivity> activityRef;

		public FindPasswordHandler(FindPasswordActivity activity) {
			activityRef = new WeakReference<FindPasswordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FindPasswordActivity activity = activityRef.get();
			switch (msg.arg1) {
			case 32:
				if (activity != null)
					activity.onSendSmsSuccess(msg);
				break;
			case 33:
				if (activity != null)
					activity.onSendSmsFailed(msg);
				break;
			case 34:
				if (activity != null)
					activity.onResetSuccess(msg);
				break;
			default:
			}
		}
	};

	private void onSendSmsSuccess(Message msg) {
		SendSmsRsp response = (SendSmsRsp) msg.obj;
		String phone = response.getMobile();
		// Masks the middle digits, for example 13812345678 becomes 138****5678. It needs at least
		// 7 characters. Masks positions 3 to 6 only (replace() would hit the first match of those
		// digits, e.g. 13813815678 showed as ****3815678).
		phone = phone == null ? "" : phone.substring(0, 3) + "****" + phone.substring(7);
		// Shows the masked number in the username row's tip text, after the resource prefix.
		usernameView.setTipValue(ResourceUtil.getString(this,
				"ipay_openid_has_bind_phone")
				+ phone);
	}

	// 获取验证码失败
	private void onSendSmsFailed(Message msg) {
		// The error text is read first so the dialog below can show it. arg2 carries the error
		// code.
		String msgTip = ((SendSmsRsp) msg.obj).getmHeader().ErrMsg;
		// error 214 shows a dialog with the service phone number
		if (msg.arg2 == 214) {
			showPhoneHint(msgTip);
		}
		// Every failure stops the countdown and clears codeSent, so the user can request a code
		// again.
		if (countDown != null) {
			countDown.resetTimer();
		}
		codeSent = false;
	}


	private void onResetSuccess(Message msg) {
		Toast.makeText(FindPasswordActivity.this, 
				ResourceUtil.getString(this,
						"ipay_openid_set_new_password")
				, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(FindPasswordActivity.this,
				ModifyPasswordActivity.class);
		// arg2 of the verify reply is passed on as the int extra "UserID".
		intent.putExtra("UserID", msg.arg2);
		startActivity(intent);
		// The finish override below also cancels the countdown.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRightButtonVisibility(View.GONE);
		setDialogTitle(ResourceUtil.getString(this,
				"ipay_openid_find_password"));
		getLeftButton().setVisibility(View.VISIBLE);
		getLeftButton().setOnClickListener(this);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(ResourceUtil.getLayout(this,"ipay_openid_activity_layout_common"), getContentLayout());
		inputLayout = (LinearLayout) layout.findViewById(ResourceUtil.getId(
				this, "login_input_layout"));

		// The username row goes above the verify-code row. addVerifyCodeView assigns getCodeBtn,
		// so it must run before the countdown is built.
		addUsernameView();
		addVerifyCodeView();
		submitBtn = (Button) layout.findViewById(ResourceUtil.getId(this,
				"submit_btn"));
		submitBtn.setOnClickListener(this);
		submitBtn.setText(ResourceUtil.getString(this,"ipay_openid_submit_verifycode"));
		//隐藏提示语
		layout.findViewById(ResourceUtil.getId(this, "tip_layout")).setVisibility(View.GONE);

		// If the extra is absent, the edit shows empty text.
		account = getIntent().getStringExtra("account");
		usernameEdit
				.setText(account == null ? "" : account);
		countDown = new ResendCountDownTimer(timeout, 1000, getCodeBtn);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown if finish has not already nulled it, then drops any queued replies.
		if (countDown != null) {
			countDown.resetTimer();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Appends the service number to the message as a clickable span. LinkMovementMethod makes the
	 * span respond to taps, and the transparent highlight hides the press color.
	 */
	public void showPhoneHint(String message) {
		MessageDialog dialog = new MessageDialog(this, null, message);
		// 拨打客服
		String servicePhone = ResourceUtil.getString(this,
				"ipay_openid_server_phone_number");
		SpannableString spannableString = new SpannableString(servicePhone);
		// The span covers the whole number, from 0 to its length.
		spannableString.setSpan(new FindPasswordPhoneSpan(this, servicePhone), 0,
				servicePhone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog.getMessageView()
				.setHighlightColor(Color.TRANSPARENT);
		dialog.getMessageView().append(spannableString);
		dialog.getMessageView()
				.setMovementMethod(LinkMovementMethod.getInstance());
		dialog.show();
	}
	
	private void addVerifyCodeView() {
		verifyCodeRequest = new AccountInfo();
		verifyCodeRequest.setUserName(ResourceUtil.getString(this,
				"ipay_openid_verifycode"));
		verifyCodeRequest.setLastLoginName(ResourceUtil.getString(this,
				"ipay_openid_verifycode_input_hint"));
		// This row config also carries the get-code label, which becomes the help button's text.
		verifyCodeRequest.setLocked(true);
		verifyCodeRequest.setPhoneNumber(ResourceUtil.getString(this,
				"ipay_openid_get_verifycode"));
		verifyCodeView = new EditTextDialog(this, verifyCodeRequest,
				new FindPasswordInputWatcher(this));
		getCodeBtn = verifyCodeView.getHelpTextBtn();
		getCodeBtn.setVisibility(View.VISIBLE);
		getCodeBtn.setText(ResourceUtil.getString(this,
				"ipay_openid_get_verifycode"));
		getCodeBtn.setOnClickListener(this);
		verifyCodeEdit = verifyCodeView.getEditTextInput();
		verifyCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputLayout.addView(verifyCodeView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}


	private void addUsernameView() {
		usernameView = new AccountInputView(this, new FindPasswordAccountWatcher(
				this));
		usernameView.getTv_master_title().setText(
				ResourceUtil.getString(this, "ipay_openid_login_username"));
		usernameView.getTv_master_title().setCompoundDrawables(null, null, null, null);
		usernameEdit = usernameView.getEditTextInput();
		inputLayout.addView(usernameView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}


	@Override
	public void onClick(View v) {
		if (v == submitBtn) {
			OpenIdStats.reportEvent("100044", null);
			// The code is read straight from the edit at tap time, together with the account
			// field.
			VerifySmsRequest vsr = new VerifySmsRequest(
					3, account, OpenIdSdk.appKey, verifyCodeEdit
							.getText().toString());
			ProxyManager.getInstance().verifySms(this, vsr, handler);
		} else if (v == getCodeBtn) {
			OpenIdStats.reportEvent("100043", null);
				// The countdown starts before the request is sent. onSendSmsFailed stops it again.
				if (countDown != null) {
					countDown.start();
					countingDown = true;
				}

				SendSmsRequest request = new SendSmsRequest(
						3, account,
						OpenIdSdk.appKey);
				ProxyManager.getInstance().sendSms(this, request, handler);
				codeSent = true;

		} else if (v.getId() == ResourceUtil.getId(this,"iv_left_button_back")) {
			OpenIdStats.reportEvent("100042", null);
			onBackPressed();
		}
	}


	@Override
	public void onBackPressed() {
		// Back always starts LoginActivity and closes this screen, whatever screen opened it.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		if (countDown != null) {
			countDown.cancel();
			countDown = null;
		}
	}
}
