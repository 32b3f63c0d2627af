/*
 * Lets the signed-in user change their login name. onCreate stacks three input rows into the
 * shared layout: the current name, filled from the current account, then the password, then the
 * new name. The password and new-name listeners copy each edit into the password and newUserName
 * fields and re-check whether submit may be enabled. Submitting sends a ChangeLoginNameRequest
 * through ProxyManager, and the reply arrives on ModifyUserNameHandler. On result 40 the stored
 * account data is rewritten for the new name and the user is sent back to login; result 41 only
 * reports a stats event. The account field is set in onCreate and must be in place before any
 * click or reply, since both read it.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.ChangeLoginNameRequest;
import com.fentenix.openid.channel.response.BaseRsp;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.AccountInputView;
import com.fentenix.openid.channel.view.PasswordDialog;

import java.util.List;

public class ModifyUserNameActivity extends OpenIdBaseActivity implements
		View.OnClickListener {

	private AccountInputView accountView;// 用户名

	private PasswordDialog passwordView;

	private AccountInputView newNameView;

	private EditText accountInput;
	EditText passwordInput;
	EditText newNameInput;
	private Button submitButton;
	private LinearLayout inputLayout;
	private static String TAG = ModifyUserNameActivity.class.getSimpleName();
	private AccountBean account;

	/**
	 * These hold the latest typed password and new name. They start as empty strings, so the
	 * length checks in updateSubmitState never see null.
	 */
	String password = "";
	String newUserName = "";

	/**
	 * Runs on the looper passed to its constructor. Every message must carry a BaseRsp in obj,
	 * because obj is cast and its header is read before arg1 is checked.
	 */
	class ModifyUserNameHandler extends
			Handler {
		public ModifyUserNameHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = OpenIdSdk.getInstance().getAppContext();

			BaseRsp resp = (BaseRsp) msg.obj;
			String errorMsg = resp.getmHeader().ErrMsg;
			switch (msg.arg1) {
			case 40:
				OpenIdStats.reportEvent("100024", null);
				int resId = ResourceUtil.getStringId(context,
						"ipay_openid_username_modify_success");
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();

				// 当前acount 已经失效需要重置
				PreferenceStore pref = new PreferenceStore(context);
				// Clearing LAST_USER_KEY drops the saved last login, which still refers to the old
				// login name.
				pref.putString(OpenIdSdk.LAST_USER_KEY, null);
				// The boolean stored under the old login name is read and stored again under the
				// new name, so that per-user flag carries over. The old key is left in place.
				boolean isCheck = pref.getBoolean(
						ModifyUserNameActivity.this.account.getloginName(), false);
				pref.putBoolean(ModifyUserNameActivity.this.newUserName, isCheck);
				// 删除accountList中的这个用户
				List<AccountBean> accountList = OpenIdSdk.getInstance()
						.loadAccountList();
				// Removes only the first entry whose user ID matches the current account, then
				// writes the list back. A null list skips both the removal and the save.
				if (accountList != null) {
					for (int i = 0; i < accountList.size(); i++) {
						if (accountList.get(i).getUserID() == ModifyUserNameActivity.this.account
								.getUserID()) {
							accountList.remove(i);
							break;
						}
					}
					OpenIdSdk.getInstance().saveAccountList(accountList);
				}

				// Clearing the current account before starting LoginActivity means the user must
				// log in again under the new name.
				OpenIdSdk.getInstance().setCurrentAccount(null);
				Intent intent = new Intent(ModifyUserNameActivity.this,
						LoginActivity.class);
				ModifyUserNameActivity.this.startActivity(intent);
				ModifyUserNameActivity.this.finish();

				break;

			case 41:
				OpenIdStats.reportEvent("100025", null);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Built at construction with the creating thread's looper, which is the main thread for an
	 * activity, so replies are handled there.
	 */
	private ModifyUserNameHandler handler = new ModifyUserNameHandler(
			Looper.myLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRightButtonVisibility(View.GONE);
		setDialogTitle(ResourceUtil.getString(this,
				"ipay_openid_modify_username"));

		getLeftButton().setVisibility(View.VISIBLE);
		getLeftButton().setOnClickListener(this);

		// 从布局文件获取顶级布局，并把它添加到内容布局中。
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				ResourceUtil.getLayoutId(this, "ipay_openid_activity_layout_common"),
				getContentLayout());

		inputLayout = (LinearLayout) mainLayout
				.findViewById(ResourceUtil.getId(this, "login_input_layout"));

		// The account is read before the init methods run because initAccountView fills the first
		// row from it. A null account leaves that row empty.
		account = OpenIdSdk.getInstance().getCurrentAccount();

		/** 添加账号view **/
		initAccountView();

		/** 添加密码view **/
		initPasswordView();

		/** 添加新用户名view **/
		initNewNameView();

		submitButton = (Button) mainLayout.findViewById(ResourceUtil.getId(this,
				"submit_btn"));
		submitButton.setOnClickListener(this);
		submitButton.setText(ResourceUtil.getString(this,
				"ipay_openid_certain"));

		mainLayout.findViewById(ResourceUtil.getId(this, "tip_layout"))
				.setVisibility(View.GONE);
	}

	private void initAccountView() {
		accountView = new AccountInputView(this, false, null);
		accountView.getTv_master_title().setText(
				ResourceUtil.getString(this,
						"ipay_openid_login_username"));
		accountView.getTv_master_title().setCompoundDrawables(null, null, null,
				null);
		accountInput = accountView.getEditTextInput();
		accountInput.setText(account == null ? "" : account.getloginName());
		inputLayout.addView(accountView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void initPasswordView() {
		passwordView = new PasswordDialog(this, new OnInputBoxListener() {

			@Override
			public void onInputChanged(EditText input) {
				password = input.getText().toString();
				updateSubmitState();
			}

			@Override
			public boolean onAccountDlgClick(View view) {
				return false;
			}
		});
		passwordView.getTv_master_title().setText(
				ResourceUtil.getString(this,
						"ipay_openid_login_password"));
		passwordView.getTv_master_title().setCompoundDrawables(null, null, null,
				null);
		passwordInput = passwordView.getEditTextInput();
		// Focus starts on the password row, the first row the user has to type into.
		passwordInput.requestFocus();
		inputLayout.addView(passwordView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void initNewNameView() {
		newNameView = new AccountInputView(this, new OnInputBoxListener() {

			@Override
			public void onInputChanged(EditText text) {
				newUserName = text.getText().toString();
				updateSubmitState();
			}

			@Override
			public boolean onAccountDlgClick(View v) {
				return false;
			}
		});
		newNameView.getTv_master_title().setText(
				ResourceUtil.getString(this,
						"ipay_openid_new_username"));
		newNameView.getTv_master_title().setCompoundDrawables(null, null, null,
				null);
		newNameInput = newNameView.getEditTextInput();
		inputLayout.addView(newNameView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Enables submit only when both the password and the new name are at least four characters
	 * long. For example, "abcd" and "bob" give lengths 4 and 3, so the button stays disabled until
	 * a fourth name character is typed.
	 */
	protected void updateSubmitState() {

		if (password.length() >= 4 && newUserName.length() >= 4) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the request from uid, the current login name, the encrypted password and the
	 * newUserName field. handler is passed to ProxyManager so the reply comes back on
	 * ModifyUserNameHandler.
	 */
	private void sendModifyRequest(int uid, String userName) {

		ChangeLoginNameRequest modifyUser = new ChangeLoginNameRequest(uid,
				account.getloginName(), ProxyManager.encryptPassword(password),newUserName);
		ProxyManager.getInstance().changeLoginName(this,
				modifyUser, handler);
	}

	@Override
	public void onClick(View v) {
		if (v == getLeftButton()) {
			onBackPressed();
		} else if (v == submitButton) {
			// The stats event is reported before validation, so rejected same-name attempts are
			// counted too.
			OpenIdStats.reportEvent("100023", null);

			// A new name equal to the current one is refused locally: a toast is shown, the
			// new-name box is emptied and no request is sent.
			if (newUserName.equals(account.getloginName())) {
				Toast.makeText(
						this,
						ResourceUtil
								.getString(this,
										"ipay_openid_new_username_same_with_old"),
						Toast.LENGTH_SHORT).show();
				newNameInput.setText("");// 清空输入
				return;
			}
			sendModifyRequest(account.getUserID(), newUserName);
		}
	}

	@Override
	public void onBackPressed() {
		OpenIdStats.reportEvent("100026", null);
		Intent intent = new Intent(ModifyUserNameActivity.this,
				SettingCenterActivity.class);
		startActivity(intent);
		finish();

	}

}
