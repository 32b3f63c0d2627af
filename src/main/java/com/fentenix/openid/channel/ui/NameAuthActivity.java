/*
 * Collects the identity items that the current account asks for and submits them for name
 * verification. onCreate reads the account's pick-element list, and addElementViews builds one
 * EditTextDialog input per element; a "Phone" element is wired to the SMS-code button and its
 * countdown. onClick either sends an SMS request or runs submitVerify. submitVerify checks each
 * input against its element's pattern, encrypts it, and sends all the values as one JSON object.
 * Both requests reply through NameAuthHandler, which shows a success or failure dialog. The
 * account's auth manner decides whether the right button is shown and whether back can leave the
 * screen.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.account.AccountInfo;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.AuthElementRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.response.BaseRsp;
import com.fentenix.openid.channel.response.ElementInfoRsp;
import com.fentenix.openid.channel.util.PatternMatcher;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.util.SpacedTextFormatter;
import com.fentenix.openid.channel.view.EditTextDialog;
import com.fentenix.openid.channel.view.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NameAuthActivity extends OpenIdBaseActivity implements
		View.OnClickListener {

	/**
	 * Static, and holds the activity only through a weak reference, so a pending reply does not
	 * keep a destroyed activity reachable. Result 16 shows the success dialog, 17 shows the
	 * failure dialog with the server's ErrMsg, and any other result is ignored.
	 */
	private static class NameAuthHandler extends Handler {
		WeakReference<NameAuthActivity> activityRef;

		public NameAuthHandler(NameAuthActivity activity) {
			activityRef = new WeakReference<NameAuthActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NameAuthActivity activity = activityRef.get();
			// 界面已被回收时不再处理结果
			if (activity == null) {
				return;
			}
			switch (msg.arg1) {
			case 16:
				activity.showVerifySuccess();
				break;
			case 17:
				// Only this branch reads msg.obj, so a failure message must carry a BaseRsp.
				BaseRsp rsp = (BaseRsp) msg.obj;
				String failmsg = rsp.getmHeader().ErrMsg;
				activity.showVerifyFailure(failmsg);
				break;
			default:
				break;
			}
		}

	};

	private EditText smsInput;
	private Button submitButton;
	private TextView accountText;
	private LinearLayout inputLayout;
	TextView helpTextButton;
	/**
	 * codeTimer and helpTextButton are assigned only when the element list contains a "Phone"
	 * element.
	 */
	ResendCountDownTimer codeTimer;
	private static String TAG = NameAuthActivity.class.getSimpleName();
	private AccountBean account;
	boolean codeRequested;

	private String accountName = "";
	String phoneNumber = "";
	/**
	 * Holds the inputs in element order; submitVerify walks this list to build the request.
	 */
	private List<EditTextDialog> elementViews = new ArrayList<EditTextDialog>();
	EditText phoneInput;
	private NameAuthHandler handler = new NameAuthHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 从布局文件获取顶级布局，并把它添加到内容布局中。
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				ResourceUtil.getLayoutId(this, "ipay_openid_activity_layout_verify"),
				getContentLayout());
		inputLayout = (LinearLayout) mainLayout.findViewById(ResourceUtil.getId(
				this, "verify_input_layout"));

		accountText = (TextView) mainLayout.findViewById(ResourceUtil.getId(this,
				"textAccount"));
		submitButton = (Button) mainLayout.findViewById(ResourceUtil.getId(this,
				"submitBtn"));

		ScrollView scrollView = (ScrollView) mainLayout.findViewById(ResourceUtil.getId(this,"input_scroll"));

		AccountBean currentAccount = OpenIdSdk.getInstance().getCurrentAccount();
		// The current account and its element list must both be non-null here.
		ElementInfoRsp[] elementInfoRspArr = currentAccount.getPickElementList();

        // With more than two elements, the scroll area's height is set in proportion to
        // contentWidth. A contentWidth of 558 gives a height of 200, and 1116 gives 400. With two
        // or fewer elements the layout's own height is kept.
        if(elementInfoRspArr.length > 2) {
            float h = contentWidth * 200.0F / 558.0F;
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) h));
        }

		addElementViews(elementInfoRspArr);

		// 获取登录用的账号,并显示
		account = OpenIdSdk.getInstance().getCurrentAccount();

		accountText.setText(ResourceUtil.getString(this,
				"ipay_openid_verify_name") + account.getloginName());

		submitButton.setOnClickListener(this);
		submitButton.setEnabled(true);

		// The right button is shown only when authentication is OPTIONAL_AUTH.
		if (currentAccount.getAuthManner() == AccountBean.OPTIONAL_AUTH) {
			setRightButtonVisibility(View.VISIBLE);
		} else {
			setRightButtonVisibility(View.GONE);
		}
		setDialogTitle(ResourceUtil.getString(this,
				"ipay_openid_name_auth"));
	}

	private void addElementViews(ElementInfoRsp[] elementInfoRspArr) {

		for (int i = 0; i < elementInfoRspArr.length; i++) {
			final ElementInfoRsp elementInfoRsp = elementInfoRspArr[i];
			// Each element's fields are packed into AccountInfo setters for EditTextDialog: desc,
			// title, the pattern through setEmail, and the id through setIdCard. submitVerify
			// later reads the pattern back with getEmail and the key with getIdCard.
			AccountInfo info = new AccountInfo();
			info.setLastLoginName(elementInfoRsp.getDesc());
			info.setUserName(elementInfoRsp.getTitle());
			info.setEmail(elementInfoRsp.getPattern());
			info.setIdCard(elementInfoRsp.getId());

			// The "Phone" element gets the get-verify-code label and is locked.
			if (elementInfoRsp.getId().equals("Phone")) {
				info.setPhoneNumber(ResourceUtil
						.getString(this,
								"ipay_openid_get_verifycode"));
				info.setLocked(true);
			}

			EditTextDialog elementInputBoxView = new EditTextDialog(this,
					info, new OnInputBoxListener() {

						@Override
						public void onInputChanged(EditText input) {
							// Typing in the phone box stores the number and enables the send
							// button only while the number is non-empty. helpTextButton is
							// assigned later in this same iteration, which is before any typing
							// can reach this callback.
							if (elementInfoRsp.getId().equals("Phone")) {
								phoneNumber = input.getText().toString();
								helpTextButton.setEnabled(!TextUtils.isEmpty(phoneNumber));
							}
						}

						@Override
						public boolean onAccountDlgClick(View input) {
							return false;
						}
					});
			// Every element input is forced to the plain text input type.
			elementInputBoxView.getEditTextInput().setInputType(
					InputType.TYPE_CLASS_TEXT);

			inputLayout.addView(elementInputBoxView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

			elementViews.add(elementInputBoxView);

			if (elementInfoRsp.getId().equals("Phone")) {
				phoneInput = elementInputBoxView.getEditTextInput();
				helpTextButton = elementInputBoxView.getHelpTextBtn();
				helpTextButton.setEnabled(false);
				helpTextButton.setOnClickListener(this);
				// The countdown runs for timeout with a one-second tick and is tied to the send
				// button.
				codeTimer = new ResendCountDownTimer(timeout, 1000L,
						helpTextButton);
			} else if (elementInfoRsp.getId().equals("SmsNo")) {
				smsInput = elementInputBoxView.getEditTextInput();
			} else if (elementInfoRsp.getId().equals("CardNo")) {
				// The card-number input is handed to a SpacedTextFormatter. submitVerify strips
				// spaces before matching, so any spacing never reaches the pattern check.
				EditText et = elementInputBoxView.getEditTextInput();
				new SpacedTextFormatter(et);
			}

		}
	}

	/**
	 * The success dialog has a single confirm button, and its click ends the flow through
	 * finishAuthFlow.
	 */
	private void showVerifySuccess() {
		MessageDialog dialog = new MessageDialog(this,
				ResourceUtil.getString(this,
						"ipay_openid_verify_success"), "");
		dialog.setIcon(ResourceUtil.getDrawableId(this,
				"name_verify_suc"));
		dialog.setLeftButtonText(ResourceUtil.getString(this,
				"ipay_openid_certain"));
		dialog.setOnDlgClickListener(new OnMessageDlgClickListener() {

			@Override
			public void onClick() {
				finishAuthFlow();
			}
		});
		dialog.show();
	}

	/**
	 * The failure dialog shows the server message with exit and retry labels; its single listener
	 * calls finish().
	 */
	private void showVerifyFailure(String message) {

		MessageDialog dialog = new MessageDialog(this,
				ResourceUtil.getString(this,
						"ipay_openid_verify_fail"), message);
		dialog.setIcon(ResourceUtil.getDrawableId(this,
				"name_verify_fail"));
		dialog.setLeftButtonText(ResourceUtil.getString(this,
				"ipay_openid_exit"));
		dialog.setRightButtonText(ResourceUtil.getString(this,
				"ipay_openid_verify_retry"));
		dialog.setOnDlgClickListener(new OnMessageDlgClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the countdown from updating the button after the activity is destroyed.
		if (codeTimer != null)
			codeTimer.cancel();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// The submit button is matched by its resource id and the send button by reference.
		if (v.getId() == ResourceUtil.getId(this, "submitBtn")) {
			submitVerify();
		} else if (v == helpTextButton) {

			// The countdown starts as soon as send is tapped, before the SMS request goes out.
			if (codeTimer != null)
				codeTimer.start();

			// The SMS request uses the constant 4, the typed phone number, the app key and the
			// account's user ID. Its reply goes to the same handler as verification.
			SendSmsRequest sendSmsRequest = new SendSmsRequest(4,
					phoneNumber, OpenIdSdk.appKey,
					account.getUserID());
			ProxyManager.getInstance().sendSms(this,
					sendSmsRequest, handler);
			codeRequested = true;

		}

	}

	@Override
	public void onBackPressed() {
		AccountBean accountInfo = OpenIdSdk.getInstance().getCurrentAccount();
		// Under FORCE_AUTH, back opens the home screen and does not finish, so this activity stays
		// in its task. Otherwise finishAuthFlow runs before the default back handling.
		if (accountInfo != null
				&& accountInfo.getAuthManner() == AccountBean.FORCE_AUTH) {
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(mHomeIntent);
		} else {
			finishAuthFlow();
			super.onBackPressed();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	private void submitVerify() {
		submitButton.requestFocusFromTouch();

		JSONObject jsonObject = new JSONObject();
		int sizes = elementViews.size();
		// Validation stops at the first failing element, shows a toast and sends nothing. An empty
		// value gets the not-complete message; a value that fails its pattern gets the
		// regular-error message. Spaces are removed before matching, so "6222 0000 1111" is
		// checked as "622200001111".
		for (int i = 0; i < sizes; i++) {
			EditTextDialog editTextPromptBoxView = elementViews.get(i);
			AccountInfo info = editTextPromptBoxView.getCollectEntity();
			String pattern = info.getEmail();
			String value = info.getRealName();
			if (TextUtils.isEmpty(value)) {
				Toast.makeText(
						NameAuthActivity.this,
						ResourceUtil.getString(this,
								"halocash_submit_element_not_complete"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			value = value.replaceAll(" ", "");
			if (!PatternMatcher.matches(pattern, value)) {
				Toast.makeText(
						NameAuthActivity.this,
						ResourceUtil
								.getString(this, "halocash_str_regular_error"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Each accepted value is encrypted and stored under its element id, giving one JSON
			// key per element. A JSONException is only printed, and that key is left out.
			try {
				value = ProxyManager.encryptPassword(value);
				jsonObject.put(info.getIdCard(), value + "");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		// The current account is read again; the request carries the JSON, its user ID and the app
		// key.
		AccountBean account = OpenIdSdk.getInstance().getCurrentAccount();
		AuthElementRequest authElementRequest = new AuthElementRequest(
				jsonObject, account.getUserID(), OpenIdSdk.appKey);
		ProxyManager.getInstance().nameAuth(this, authElementRequest,
				handler);
	}

}
