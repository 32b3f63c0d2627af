/*
 * Shows a change-password form in one of two modes, chosen by the isSettingEnter extra. From
 * settings, the form adds username and old-password fields and sends a change-password request for
 * the current account. Otherwise it shows only the new and confirm fields and sends the new
 * password as a single PassWord parameter for the intent's UserID. Watchers keep the cleaned
 * password strings current and re-run updateSubmitButton. Replies reach ModifyPasswordHandler, and
 * either success reply shows a toast, returns to the login screen and logs out.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.network.Element_Schema;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.ChangePasswordRequest;
import com.fentenix.openid.channel.request.ParamListRequest;
import com.fentenix.openid.channel.response.BaseRsp;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.AccountInputView;
import com.fentenix.openid.channel.view.PasswordDialog;

import java.util.List;

public class ModifyPasswordActivity extends OpenIdBaseActivity implements
        View.OnClickListener {
    private static String TAG = "ModifyPasswordActivity";
    private LinearLayout inputLayout;
    private Button submitButton;
    
    private AccountInputView accountInputView;
    private PasswordDialog oldPasswordInputView;
    private PasswordDialog newPasswordInputView;
    private PasswordDialog confirmPasswordInputView;
    
    private EditText usernameEditText;
    EditText oldPasswordEditText;
    EditText newPasswordEditText;
    EditText confirmPasswordEditText;
    
    private AccountBean account;

    String oldPassword = ""; // 输入的原密码，这里处理成了明文。
    String newPassword = ""; // 输入的新密码，明文
    String confirmPassword = ""; // 确认的新密码，明文

    private boolean fromSettings; // 是否来自设置中心。
    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there
     * and may touch views and start activities.
     */
    private ModifyPasswordHandler handler = new ModifyPasswordHandler(
            Looper.myLooper());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightButtonVisibility(View.GONE);
        setDialogTitle(ResourceUtil.getString(this, "ipay_openid_modify_password"));
        getLeftButton().setVisibility(View.VISIBLE);
        getLeftButton().setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout contentView = (LinearLayout) inflater.inflate(
                ResourceUtil.getLayout(this, "ipay_openid_activity_layout_common"),
                getContentLayout());
        
        inputLayout = (LinearLayout)contentView.findViewById(ResourceUtil.getId(this, "login_input_layout"));
        
        account = OpenIdSdk.getInstance()
                .getCurrentAccount();
        // Must be read before the init methods below, which check it. Fields are added to
        // inputLayout in call order.
        fromSettings = getIntent().getBooleanExtra("isSettingEnter", false);
        
        initAccountField();
        initOldPasswordField();
        initNewPasswordField();
        initConfirmPasswordField();
        
        submitButton = (Button) contentView.findViewById(ResourceUtil.getId(this,
                "submit_btn"));
        submitButton.setOnClickListener(this);
        
        submitButton.setText(ResourceUtil.getString(this, "ipay_openid_certain"));
        View tipLayout = contentView.findViewById(ResourceUtil.getId(this, "tip_layout"));
        // The tip area of the shared layout is hidden on this screen.
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the login screen, closes this one, then calls logout from the base class.
     */
    public void returnToLogin() {
        Intent i = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
        logout();
    }
    
    private void initAccountField() {
        // Settings mode only: shows the current account's login name.
        if (fromSettings) {
            accountInputView = new AccountInputView(ModifyPasswordActivity.this, false, null);
            accountInputView.getTv_master_title().setText(ResourceUtil.getString(this, "ipay_openid_login_username"));
            accountInputView.getTv_master_title().setCompoundDrawables(null, null, null, null);
        
            usernameEditText = accountInputView.getEditTextInput();
            usernameEditText.setText(account.getloginName());
        
            inputLayout.addView(accountInputView, 
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
        }
    }
    
    private void initOldPasswordField() {
        // Settings mode only, and focused so typing starts here. In the other mode oldPassword
        // stays an empty string.
        if (fromSettings) {
            oldPasswordInputView = new PasswordDialog(this, 
                    new PasswordDialog.OperationListener() {
                        @Override
                        public void onTextChange(CharSequence s) {
                            // Trims and then removes inner spaces, as for the other two fields.
                            oldPassword = s.toString().trim();
                            oldPassword = oldPassword.replace(" ", "");
                            updateSubmitButton();
                        }
                    });
            
            oldPasswordInputView.getTv_master_title().setText(ResourceUtil.getString(this, "ipay_openid_login_password"));
            oldPasswordInputView.getTv_master_title().setCompoundDrawables(null, null, null, null);
            
            oldPasswordEditText = oldPasswordInputView.getEditTextInput();
            oldPasswordEditText.requestFocus();
        
            inputLayout.addView(oldPasswordInputView,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
        }
    }
    
    private void initNewPasswordField() {
        newPasswordInputView = new PasswordDialog(this, 
                new PasswordDialog.OperationListener() {
                    @Override
                    public void onTextChange(CharSequence s) {
                        newPassword = s.toString().trim();
                        newPassword = newPassword.replace(" ", "");
                        updateSubmitButton();
                    }
                });
        
        newPasswordInputView.getTv_master_title().setText(ResourceUtil.getString(this, "ipay_openid_new_password"));
        newPasswordInputView.getTv_master_title().setCompoundDrawables(null, null, null, null);
        
        newPasswordEditText = newPasswordInputView.getEditTextInput();
    
        inputLayout.addView(newPasswordInputView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
    }
    
    private void initConfirmPasswordField() {
        confirmPasswordInputView = new PasswordDialog(this, 
                new PasswordDialog.OperationListener() {
                    @Override
                    public void onTextChange(CharSequence s) {
                        confirmPassword = s.toString().trim();
                        confirmPassword = confirmPassword.replace(" ", "");
                        updateSubmitButton();
                    }
                });
        
        confirmPasswordInputView.getTv_master_title().setText(ResourceUtil.getString(this, "ipay_openid_certain_password"));
        confirmPasswordInputView.getTv_master_title().setCompoundDrawables(null, null, null, null);
        
        confirmPasswordEditText = confirmPasswordInputView.getEditTextInput();
    
        inputLayout.addView(confirmPasswordInputView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
    }
    

    /**
     * Disabled when a required value has fewer than 6 characters. In settings mode that includes
     * oldPassword; otherwise the first test is false, so only the new and confirm values count.
     * For example, outside settings, new and confirm both "abc123" enable the button with
     * oldPassword empty.
     */
    protected void updateSubmitButton() {
        if (fromSettings && (!fromSettings || oldPassword.length() < 6) || newPassword.length() < 6
                || confirmPassword.length() < 6) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        // The left title button behaves like back.
        if (v == getLeftButton()) {
            onBackPressed();
        } else if (v == submitButton) {
            // Checks run before any request. A mismatch clears only the confirm field, and a new
            // password equal to the old one clears both new fields.
            if (!confirmPassword.equals(newPassword)) {
                Toast.makeText(
                        this,
                        ResourceUtil.getString(this,
                                "ipay_openid_certain_password_error"),
                        Toast.LENGTH_SHORT).show();
                confirmPasswordEditText.setText("");
                return;
            }
            if (newPassword.equals(oldPassword)) {
                Toast.makeText(this,
                        ResourceUtil.getString(this, "ipay_openid_new_password_same_old"),
                        Toast.LENGTH_SHORT).show();
                newPasswordEditText.setText("");
                confirmPasswordEditText.setText("");
                return;
            }

            // If encryption throws, the stack trace is printed and the empty strings are sent as
            // the cipher values.
            String oldPasswordCipher = "";
            String newPasswordCipher = "";
            try {
                oldPasswordCipher = ProxyManager.encryptPassword(oldPassword);

                newPasswordCipher = ProxyManager.encryptPassword(newPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (fromSettings) {
                ChangePasswordRequest request =
                        new ChangePasswordRequest(account.getUserID(), oldPasswordCipher, newPasswordCipher);
                ProxyManager.getInstance().changePassword(this, request, handler);
                OpenIdStats.reportEvent("100028", null);
            } else {
                Element_Schema updatePwdInfo = new Element_Schema();
                updatePwdInfo.ParamName = "PassWord";
                updatePwdInfo.ParamValue = newPasswordCipher;

                // The UserID extra defaults to 0 when it is absent.
                ParamListRequest listRequest = new ParamListRequest(getIntent().getIntExtra("UserID", 0),
                        new Element_Schema[] {updatePwdInfo});
                ProxyManager.getInstance().realName(this, listRequest, handler);
                OpenIdStats.reportEvent("100045", null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the settings center or the login screen by mode and finishes this one, instead of
        // relying on the back stack.
        Class<?> cl;
        if (fromSettings) {
            cl = SettingCenterActivity.class;

            OpenIdStats.reportEvent("100031", null);
        } else {
            cl = LoginActivity.class;
        }
        Intent i = new Intent(ModifyPasswordActivity.this, cl);
        startActivity(i);
        finish();
    }

    class ModifyPasswordHandler extends Handler {
        public ModifyPasswordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = OpenIdSdk.getInstance().getAppContext();
            // msg.obj is cast to BaseRsp before the switch, so every message posted here must
            // carry one.
            String errorMsg = ((BaseRsp) msg.obj).getmHeader().ErrMsg;
            // 24 and 36 show a success toast and go back to login; 25 and 37 only log an event and
            // leave the form open.
            switch (msg.arg1) {
                case 24: {
                    OpenIdStats.reportEvent("100029", null);
                    Toast.makeText(context, 
                            ResourceUtil.getStringId(context, "ipay_openid_password_modify_success"), Toast.LENGTH_SHORT).show();


                    // Blanks the stored password of the first account whose user id matches and
                    // saves the whole list back. selectAccount on the login screen then sees an
                    // empty password and does not prefill it.
                    List<AccountBean> accountList = OpenIdSdk.getInstance()
                            .loadAccountList();
                    if (accountList != null) {
                        for (int i = 0; i < accountList.size(); i++) {
                            AccountBean ib = accountList.get(i);
                            if (ib.getUserID() == account.getUserID()) {
                                ib.setPassWord("");
                                accountList.set(i, ib);
                                break;
                            }
                        }
                        OpenIdSdk.getInstance().saveAccountList(accountList);
                    }

                    returnToLogin();
                    break;
                }

                case 25: {
                    OpenIdStats.reportEvent("100030", null);
                    break;
                }

                case 36: {
                    OpenIdStats.reportEvent("100046", null);
                    Toast.makeText(context, 
                            ResourceUtil.getStringId(context, "ipay_openid_password_modify_success"), Toast.LENGTH_SHORT).show();
                    

                    returnToLogin();
                    break;
                }
                case 37: {
                    OpenIdStats.reportEvent("100047", null);
                    
                    break;
                }
                default:
                    break;
            }

        }
    }

}
