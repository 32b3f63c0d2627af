/*
 * Links a mobile number to the current SDK account. The user enters a phone number, requests an
 * SMS code, types the code and submits; a success reply stores the number on the account and moves
 * on. onCreate builds the input rows, and updateSubmitState enables the submit button from the
 * password, phone and verifyCode fields plus codeRequested. Both requests go through ProxyManager,
 * and their replies come back to a handler that branches on msg.arg1 and holds the activity only
 * weakly. When opened from settings (isSettingEnter), the screen also shows the login name and
 * asks for the password, and back returns to the settings screen.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.account.AccountInfo;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.BindAccountRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.response.BaseRsp;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.AccountInputView;
import com.fentenix.openid.channel.view.EditTextDialog;
import com.fentenix.openid.channel.view.MessageDialog;
import com.fentenix.openid.channel.view.PasswordDialog;

import java.lang.ref.WeakReference;

public class BindPhoneActivity extends OpenIdBaseActivity implements View.OnClickListener{
	
	private static String TAG = "BindPhoneActivity";
	private AccountInputView usernameView;
	private EditText usernameEdit;
	private PasswordDialog passwordView;
	EditText passwordEdit;
	private EditTextDialog phoneView;
	EditText phoneEdit;
	EditTextDialog verifyCodeView;
	EditText verifyCodeEdit;
	Button submitBtn;
	private TextView cancelBindBtn;
	private CheckBox notRemindCheckbox;
	TextView getCodeBtn;
	/**
	 * These fields start empty rather than null, so the length checks in updateSubmitState and the
	 * request builders work before any input arrives.
	 */
	String password = "", phone = "", verifyCode = "";
	private LinearLayout inputLayout;
	private boolean isSettingEnter;
	AccountBean account;
	private ImageView clearImage;
	/**
	 * Set when a code is requested in onClick. Submit stays disabled until then, even if six
	 * digits are already typed.
	 */
	boolean codeRequested;
	PreferenceStore helper;
	ResendCountDownTimer countDown;
	/**
	 * Receives the ProxyManager replies for both the SMS and bind requests. Its queue is cleared
	 * in onDestroy.
	 */
	private BindPhoneHandler handler = new BindPhoneHandler(this);

	/**
	 * The handler is static and reaches the activity through a WeakReference, so a pending reply
	 * does not keep a closed screen alive. Each branch that touches the activity checks that the
	 * reference is still set.
	 */
	private static class BindPhoneHandler extends Handler {
		WeakReference<BindPhoneActivity> activityRef;

		public BindPhoneHandler(BindPhoneActivity activity) {
			activityRef = new WeakReference<BindPhoneActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			BindPhoneActivity activity = activityRef.get();
			BaseRsp response = (BaseRsp) msg.obj;
			String msgTip = response.getmHeader().ErrMsg;
			switch (msg.arg1) {
			// arg1 20 is treated as a bind success.
			case 20:
				if (activity != null)
					activity.onBindSuccess();
				break;
			// This branch only reports an event and needs no activity, so it runs without the null
			// check.
			case 21:
				OpenIdStats.reportEvent("100035", null);
				// 上报
				break;
			// arg1 33 stops the resend countdown through cancelCountDown.
			case 33:
				if (activity != null)
					activity.cancelCountDown();
				break;
			default:
			}
		}

	};

	private void cancelCountDown() {
		if (countDown != null) {
			countDown.resetTimer();
		}
	}

	/**
	 * Writes the bound phone onto the in-memory account and sets it as the SDK's current account
	 * before leaving, so later screens see the number. The phone written is the field's value when
	 * the reply arrives.
	 */
	private void onBindSuccess() {
		OpenIdSdk sdk = OpenIdSdk.getInstance();
		OpenIdStats.reportEvent("100034", null);
		Toast.makeText(
				sdk.getAppContext(),
				ResourceUtil.getString(sdk.getAppContext(),
						"ipay_openid_bind_success"), Toast.LENGTH_SHORT).show();
		account.setMobile(phone);
		OpenIdSdk.getInstance().setCurrentAccount(account);
		goNameAuthOrFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogTitle(ResourceUtil.getString(this, "ipay_openid_bind_phone"));
		// Chooses the mode. From settings, the left back button is shown and the right button
		// hidden; otherwise the right button stays visible.
		isSettingEnter = getIntent().getBooleanExtra("isSettingEnter", false);
		if (isSettingEnter) {
			setRightButtonVisibility(View.GONE);
			getLeftButton().setVisibility(View.VISIBLE);
			getLeftButton().setOnClickListener(this);
		} else {
			setRightButtonVisibility(View.VISIBLE);
		}
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(ResourceUtil.getLayout(this, "ipay_openid_activity_layout_bindphone"), getContentLayout());
		inputLayout = (LinearLayout) layout.findViewById(ResourceUtil.getId(
				this, "input_layout"));
		LinearLayout cancelBindNoticeLayout = (LinearLayout) layout
				.findViewById(ResourceUtil.getId(this,
						"cancel_bind_notice_layout"));

		// Read before the add*View calls, because addUsernameView fills the login name from it. If
		// it is null there, the name row shows empty text.
		account = OpenIdSdk.getInstance().getCurrentAccount();

		if (isSettingEnter) {
			cancelBindNoticeLayout.setVisibility(View.GONE);
			layout.findViewById(
					ResourceUtil.getId(this, "notify_message_textview"))
					.setVisibility(View.GONE);
		}
		
		// The call order sets the row order in inputLayout: username and password rows (settings
		// mode only), then phone, then verify code. addPhoneView must run before the countdown
		// below is built, since it assigns getCodeBtn.
		addUsernameView();
		addPasswordView();
		addPhoneView();
		addVerifyCodeView();
		submitBtn = (Button) layout.findViewById(ResourceUtil.getId(this,
				"submit_btn"));
		submitBtn.setOnClickListener(this);
		cancelBindBtn = (TextView) layout.findViewById(ResourceUtil.getId(this,
				"cancel_bind_btn"));
		cancelBindBtn.setOnClickListener(this);
		notRemindCheckbox = (CheckBox) layout.findViewById(ResourceUtil.getId(
				this, "not_remind_checkbox"));
		helper = new PreferenceStore(this);
		notRemindCheckbox
				.setOnCheckedChangeListener(new BindCheckedListener(this));

		// Drives getCodeBtn with a 1000 ms step. timeout is not declared in this class.
		countDown = new ResendCountDownTimer(timeout, 1000, getCodeBtn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so handleMessage does not act on a destroyed screen, then stops the
		// countdown.
		handler.removeCallbacksAndMessages(null);
		cancelCountDown();
	}

	private void addUsernameView() {
		if(isSettingEnter) {
			usernameView = new AccountInputView(this, false, null);
			usernameView.getTv_master_title().setText(
					ResourceUtil.getString(this, "ipay_openid_login_username"));
			usernameView.getTv_master_title().setCompoundDrawables(null, null, null, null);
			usernameEdit = usernameView.getEditTextInput();
			usernameEdit.setText(account == null ? "" : account.getloginName());
			inputLayout.addView(usernameView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	private void addPasswordView() {
		if (isSettingEnter) {
			passwordView = new PasswordDialog(this, new BindPasswordWatcher(
					this));
			passwordView.getTv_master_title().setText(
					ResourceUtil.getString(this, "ipay_openid_login_password"));
			passwordView.getTv_master_title().setCompoundDrawables(null, null, null, null);
			passwordEdit = passwordView.getEditTextInput();
			// In settings mode the password row takes focus first.
			passwordEdit.requestFocus();
			inputLayout.addView(passwordView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	
	private void addPhoneView() {
		// An AccountInfo carries the row's texts into EditTextDialog: the get-code label, the hint
		// and the title, all from string resources.
		AccountInfo phoneRequest = new AccountInfo();
		phoneRequest.setPhoneNumber(ResourceUtil.getString(this,
				"ipay_openid_get_verifycode"));
		phoneRequest.setLocked(true);
		phoneRequest.setLastLoginName(ResourceUtil.getString(this,
				"ipay_openid_phone_edit_hint"));
		phoneRequest.setUserName(ResourceUtil.getString(this,
				"ipay_openid_phone"));
		phoneView = new EditTextDialog(this, phoneRequest,
				new BindPhoneWatcher(this));
		phoneEdit = phoneView.getEditTextInput();
		// The 11-character cap matches the exact length updateSubmitState requires for the phone.
		phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		getCodeBtn = phoneView.getHelpTextBtn();
		getCodeBtn.setEnabled(false);
		getCodeBtn.setOnClickListener(this);
		inputLayout.addView(phoneView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	private void addVerifyCodeView() {
		AccountInfo verifyCodeRequest = new AccountInfo();
		verifyCodeRequest.setLastLoginName(ResourceUtil.getString(this,
				"ipay_openid_verify_edit_hint"));
		verifyCodeRequest.setUserName(ResourceUtil.getString(this,
				"ipay_openid_verifycode"));
		verifyCodeRequest.setLoginType(0);
		verifyCodeView = new EditTextDialog(this, verifyCodeRequest,
				new BindVerifyWatcher(this));
		verifyCodeEdit = verifyCodeView.getEditTextInput();
		// The 6-character cap matches the code length updateSubmitState requires.
		verifyCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		clearImage = verifyCodeView.getImageViewClear();
		clearImage.setOnClickListener(this);
		inputLayout.addView(verifyCodeView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Example: in settings mode with a password of 6 characters, an 11-digit phone, a 6-digit code
	 * and codeRequested true, the button is enabled. A 5-character password keeps it disabled.
	 * Outside settings the password is not checked.
	 */
	protected void updateSubmitState() {
		boolean enable = (isSettingEnter && password.length() >= 6)
				|| (isSettingEnter == false);
		if (enable && (phone.length() == 11) && (verifyCode.length() == 6)
				&& codeRequested) {
			submitBtn.setEnabled(true);
		} else {
			submitBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == getLeftButton()) {
			onBackPressed();
		} 
		else if (view == getCodeBtn) {
			// The countdown starts before the request is sent. A reply with arg1 33 stops it
			// again.
			if (countDown != null)
				countDown.start();
			// Uses the current phone field and the account's user ID, so account must be non-null
			// here.
			SendSmsRequest request = new SendSmsRequest(
					1, phone,
					OpenIdSdk.appKey, account.getUserID());
			ProxyManager.getInstance().sendSms(this, request, handler);
			// Marked as requested right away, without waiting for a reply, so submit can enable as
			// soon as the code is typed.
			codeRequested = true;
			updateSubmitState();

		} else if (view == clearImage) {
			// tag 1 clears the input, otherwise the help dialog is shown
			if (1 == ((Integer) clearImage.getTag()).intValue()) {
				verifyCodeEdit.setText("");
				clearImage.setVisibility(View.GONE);
			} else {
				new MessageDialog(
						this,
						ResourceUtil
								.getString(this,
										"ipay_openid_not_receive_verifycode"),
						ResourceUtil
								.getString(
										this,
										"ipay_openid_not_receive_verifycode_tip"))
						.show();
			}

		} else if (view == submitBtn) {
			OpenIdStats.reportEvent("100033", null);
			// The password goes through ProxyManager.encryptPassword. Outside settings mode it is
			// still the empty initial value.
			BindAccountRequest request = new BindAccountRequest(
					1, account.getUserID(),
					ProxyManager.encryptPassword(password), phone, verifyCode);
			ProxyManager.getInstance().bindAccount(this, request, handler);
		} else if (view == cancelBindBtn) {
			// 跳过绑定
			goNameAuthOrFinish();
		}
	}

	@Override
	public void onBackPressed() {
		// From settings, back explicitly restarts SettingCenterActivity and closes this screen.
		// Otherwise it returns the login result.
		if (isSettingEnter) {
			startActivity(new Intent(this, SettingCenterActivity.class));
			finish();
			OpenIdStats.reportEvent("100036", null);
		} else {
			returnLoginResult();
		}
	}
}
