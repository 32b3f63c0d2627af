/*
 * Builds a login screen whose username and password fields are added to one layout, prefilled from
 * the first stored account, with a dropdown of stored accounts. Login, registration and one-click
 * registration requests go through ProxyManager with a LoginHandler, which routes each reply
 * Message by its arg1 to a method of this activity. The text watchers keep loginName, password and
 * passwordPrefilled current, and updateLoginButton and doLogin read them. After a successful login
 * the account is saved with the remember-password choice, and the user moves on to phone binding
 * or to goNameAuthOrFinish. While forceLogin is set, back sends the user to the home screen
 * instead of closing this one.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.response.LoginRsp;
import com.fentenix.openid.channel.response.RegisterRsp;
import com.fentenix.openid.channel.util.DeviceInfo;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.util.SessionManager;
import com.fentenix.openid.channel.view.AccountInputView;
import com.fentenix.openid.channel.view.PasswordDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends OpenIdBaseActivity implements View.OnClickListener{
    private static String TAG = "LoginActivity";

    private Button loginButton, registerButton, registerOneClickButton;
    TextView helpTextBtn;
    /**
     * Dropdown of stored accounts built by initAccountPopup; resetAccountDropdown checks it for
     * null before dismissing it.
     */
    PopupWindow accountPopupWindow;
    EditText usernameEditText;
    private TextView forgetPasswordView;//找回密码通道

    AccountInputView accountInputView;
    private PasswordDialog passwordInputView;

    private CheckBox rememberPasswordCheckBox;
    EditText passwordEditText;
    private SessionManager sessionManager;
    private LinearLayout inputLayout;
    
    private List<AccountBean> accountList;
    private ListView accountListView;
    private AccountListAdapter accountAdapter; // 用户账号列表里的适配器
    /**
     * Stays null until selectAccount runs; doLogin reads its password only while passwordPrefilled
     * is true, and only selectAccount sets that flag.
     */
    private AccountBean selectedAccount; // 当前选中账户。

    /**
     * Read from the SDK in onCreate. When true, the right title button is hidden and back goes to
     * the home screen. Every stats event here also logs it as OpenIsForceLogin.
     */
    boolean forceLogin = true;
    /**
     * Kept as typed, without trimming; updateLoginButton needs at least 4 characters, and
     * onAccountRemoved compares it with the removed name.
     */
    String loginName = ""; //当前输入的username
    /**
     * Held trimmed with every space removed; doLogin overwrites it with the value actually sent.
     */
    String password = ""; // 当前输入的password
    boolean passwordPrefilled = false; // 密码是否是自动填充，未经用户输入的。
    
    /**
     * Passed to ProxyManager and AccountListAdapter so their replies reach this activity;
     * onDestroy drops its pending messages.
     */
    private LoginHandler handler = new LoginHandler(this);

    /**
     * Builds the screen in a fixed order. The account list is loaded before initAccountInput,
     * which calls isEmpty on it to show or hide the dropdown button. Both input fields and the
     * checkbox exist before selectAccount(0) fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout contentView = (LinearLayout) inflater.inflate(ResourceUtil.getLayout(this,
                "ipay_openid_activity_layout_login"), getContentLayout());
        
        inputLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(this, "login_input_layout"));
        
        accountList = OpenIdSdk.getInstance().loadAccountList();
        initAccountInput();
        initPasswordInput();
        
        rememberPasswordCheckBox = (CheckBox) contentView
                .findViewById(ResourceUtil.getId(this, "remember_password_checkbox"));

        forgetPasswordView = (TextView) contentView
                .findViewById(ResourceUtil.getId(this, "forget_password"));
        forgetPasswordView.setOnClickListener(this);
        
        registerButton = (Button) contentView
                .findViewById(ResourceUtil.getId(this, "register_btn"));
        
        loginButton = (Button) contentView.findViewById(ResourceUtil.getId(this,
                "login_btn"));
        
        registerOneClickButton = (Button) contentView
                .findViewById(ResourceUtil.getId(this, "register_oneclick"));
        

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerOneClickButton.setOnClickListener(this);

        // A login already in progress makes this a forced login, so the right title button is
        // hidden.
        forceLogin = OpenIdSdk.getInstance().isLoginInProgress();
        if (forceLogin) {
            getRightButton().setVisibility(View.GONE);
        }

        // Started here and stopped in finish.
        sessionManager = new SessionManager(this);
        sessionManager.setListener(new PageVisibilityListener(this));
        sessionManager.start();
        
        if (accountList != null && !accountList.isEmpty()) {
            // 切换到选中的账号
            selectAccount(0);
        }

        TextView phoneNumberTV = (TextView)contentView.findViewById(ResourceUtil.getId(this, "phoneNumber_tv"));
        String phonenumber = ResourceUtil.getString(this, "ipay_openid_server_phone_number");
        // The span covers the whole phone string. LinkMovementMethod lets the span receive clicks,
        // and the transparent highlight hides the press colour.
        SpannableString ss = new SpannableString(phonenumber);
        LoginPhoneSpan loginBindPhoneSpan = new LoginPhoneSpan(this, phonenumber);
        ss.setSpan(loginBindPhoneSpan, 0, phonenumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneNumberTV.setHighlightColor(Color.TRANSPARENT);
        phoneNumberTV.append(ss);
        phoneNumberTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Pending replies are removed so that none is handled after this point.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fills both fields from accountList at position, which must be a valid index. For example, an
     * account with remember-password on and a stored password leaves the field filled and
     * passwordPrefilled true until the field changes again.
     */
    void selectAccount(int position) {
        selectedAccount = accountList.get(position);
        usernameEditText.setText(selectedAccount.getloginName());
        // Usually you
        // will want to position the cursor at the end of the text.
        usernameEditText.setSelection(usernameEditText.getText().length());
        // The checkbox mirrors the stored choice, so onLoginSuccess saves the same flag unless the
        // user changes it.
        rememberPasswordCheckBox.setChecked(selectedAccount.isRememberPwd());
        if (selectedAccount.isRememberPwd()) {
            passwordEditText.setText(selectedAccount.getPassWord());
            if (selectedAccount.getPassWord() != null && !selectedAccount.getPassWord().isEmpty()) {
                // This is set only when a non-empty remembered password was placed in the field.
                // The next change to the field clears it, so doLogin reuses the stored value only
                // while the field still holds it.
                passwordPrefilled = true;
            }
        } else {
            // Not remembered: clear any password left by an earlier selection.
            passwordEditText.setText("");
        }
    }
    
    /**
     * 初始化已登陆用户的功能列表
     */
     final void initAccountPopup(){
    	// The popup width comes from inputLayout's measured width, which is 0 before layout;
    	// listOnClick resets the width before each show.
    	LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(
                ResourceUtil.getLayout(this,
                        "ipay_openid_account_listview_layout"), null);
        
        accountListView = (ListView) rootView.findViewById(ResourceUtil.getId(LoginActivity.this, "account_listview"));
        
        // With no stored accounts the list gets no adapter and the popup shows an empty list.
        if (accountList != null && !accountList.isEmpty()) {
            accountAdapter = new AccountListAdapter(LoginActivity.this, accountList, handler);
            accountListView.setAdapter(accountAdapter);  
            accountListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectAccount(position);
                    
                    resetAccountDropdown();
                }
                });
            adjustListHeight();
        }
          

        // 创建PopupWindow对象
        accountPopupWindow = new PopupWindow(rootView,
        		inputLayout.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        accountPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        accountPopupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        accountPopupWindow.setFocusable(true);
        
        //当POPUPWindow消失时，恢复指针方向
        accountPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal by an outside touch does not pass through resetAccountDropdown, so the
                // tag and arrow are reset here too. listOnClick reads the tag to choose between
                // show and hide.
                helpTextBtn.setTag(false);
                Drawable icon = ResourceUtil.getDrawable(LoginActivity.this,
                        "ipay_openid_arrow_down");
                icon.setBounds(0, 0, icon.getMinimumWidth(),
                        icon.getMinimumHeight());
                helpTextBtn.setCompoundDrawables(icon, null, null, null);
            }
        });
    }
    
    /**
     * Three or more accounts cap the list at three rows, measured from the first row with
     * unspecified specs. For example, 5 accounts at 48 px a row give 144 px, and the rest scroll.
     * Fewer accounts wrap content. The first branch needs accountAdapter, which is set only for a
     * non-empty list.
     */
    private void adjustListHeight() {
        if (accountList.size() >= 3) {
            // // 需要手动调整列表的高度
            View listItem = accountAdapter.getView(0, null, accountListView);
            listItem.measure(0, 0);

            LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 3 * listItem.getMeasuredHeight());
            accountListView.setLayoutParams(lp);
        } else {
            LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            accountListView.setLayoutParams(lp);
        }
    }
    
    /**
     * 收起账号下拉列表并恢复向下的箭头图片
     * 
     */
    protected void resetAccountDropdown() {
    	// Loads the arrow drawable through the SDK's application context.
    	Context applicationContext = OpenIdSdk.getInstance().getAppContext();
        if (accountPopupWindow != null && accountPopupWindow.isShowing()) {
            accountPopupWindow.dismiss();
        }
        
        helpTextBtn.setTag(false);
        // 设置图片
        Drawable icon = ResourceUtil.getDrawable(applicationContext,
                "ipay_openid_arrow_down");
        icon.setBounds(0, 0, icon.getMinimumWidth(),
                icon.getMinimumHeight());
        helpTextBtn.setCompoundDrawables(icon, null, null, null);
    }
    
    @Override 
    public void onConfigurationChanged(Configuration newConfig){
        // The popup width was fixed from the old layout, so the dropdown is closed before the
        // change.
        resetAccountDropdown();
         super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Only logs the dismissal event with the force-login flag.
     */
    private void onLoginDismissed() {
        Map<String, String> extraInfo = new HashMap<String, String>();
        extraInfo.put("OpenIsForceLogin", forceLogin + "");
        OpenIdStats.reportEvent("100020", extraInfo);
    }

    /**
     * Opens the one-click registration page with an AccountBean built from the response, then
     * closes this screen. A null response does nothing and reports no event.
     */
    private void onRegisterSuccess(Message msg) { // 一键注册成功
        Map<String, String> extraInfo = new HashMap<String, String>();
        extraInfo.put("OpenIsForceLogin", forceLogin + "");

        RegisterRsp registRsp = (RegisterRsp) msg.obj; // 现在是一键注册后，进入注册成功页面
        if (registRsp == null) {
            return;
        }

        Intent intent = new Intent(this, OneRegisterActivity.class);
        AccountBean bean = new AccountBean();
        bean.initAccount(registRsp);
        intent.putExtra("curUser", bean);
        startActivity(intent);
        finish();

        OpenIdStats.reportEvent("100019", extraInfo);
    }

    /**
     * Takes the account that the SDK holds as current, stamps it with the checkbox state before
     * saving it, sets the stats user, then hands off to checkBindPhone.
     */
    private void onLoginSuccess() {
        Map<String, String> extraInfo = new HashMap<String, String>();
        extraInfo.put("OpenIsForceLogin", forceLogin + "");

        //login success
        AccountBean accountBean = OpenIdSdk.getInstance().getCurrentAccount();
        accountBean.setRememberPwd(rememberPasswordCheckBox.isChecked());
        OpenIdSdk.getInstance().saveAccount(accountBean);
        OpenIdStats.setCurrentUser(new OpenIdStats.OpenUserInfo(accountBean.getloginName(), accountBean.getUserID()));
        OpenIdStats.reportEvent("100007", extraInfo);
        checkBindPhone();
    }
    
    /**
     * Only header RetCode 200 or 201 changes the screen. 200 clears and focuses the username, and
     * 201 does the same for the password; other codes leave both fields as they are.
     */
    private void onLoginError(Message msg) {
        LoginRsp loginRsp = (LoginRsp)msg.obj;
        int errorCode = loginRsp.getmHeader().RetCode;
        if (errorCode == 200) {
            
            usernameEditText.requestFocus();
            usernameEditText.setText("");
        } else if (errorCode == 201) {
            passwordEditText.requestFocus();
            passwordEditText.setText("");
        }
    }
    
    /**
     * msg.obj carries the removed login name. The arrow's visibility and the list height are
     * recomputed from accountList's current size. If the removed name is the one in the field,
     * both fields are cleared and the dropdown is closed.
     */
    private void onAccountRemoved(Message msg) {
        if (accountList.isEmpty()) {
            helpTextBtn.setVisibility(View.GONE);
        } else {
            helpTextBtn.setVisibility(View.VISIBLE);
        }
        adjustListHeight();

        String delAccount = (String) msg.obj;
        if (loginName.equals(delAccount)) {
            // 删除的这个账号是当前编辑框的账号，需要clear
            usernameEditText.setText("");
            passwordEditText.setText("");
            resetAccountDropdown();
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so queued replies do not keep
     * a closed activity alive; each case drops the message when the activity is gone. arg1 picks
     * the callback: 16 onLoginSuccess, 17 onLoginError, 38 onRegisterSuccess, 39 onLoginDismissed,
     * -1 onAccountRemoved; other values are ignored.
     */
    private static class LoginHandler extends Handler {
        WeakReference<LoginActivity> activityRef;
        
        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();

            switch (msg.arg1) {
                case 16:
                    if (activity != null) {
                        activity.onLoginSuccess();
                    }
                    break;
                    
                case 17:
                    if (activity != null) {
                        activity.onLoginError(msg);
                    }
                    break;
                    
                case 38:
                    if (activity != null) {
                        activity.onRegisterSuccess(msg);
                    }
                    break;

                case 39:
                    if (activity != null) {
                        activity.onLoginDismissed();
                    }
                    break;

                case -1:
                    if (activity != null) {
                        activity.onAccountRemoved(msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Phone binding is skipped when the account has a non-null mobile or a preference stored under
     * its login name is true. Otherwise BindPhoneActivity opens and this screen closes. For
     * example, a null mobile and no stored flag lead to binding.
     */
    private void checkBindPhone() {
        AccountBean accountBean = OpenIdSdk.getInstance().getCurrentAccount();
        if (accountBean.getMobile() != null) { //已绑定
            goNameAuthOrFinish();
            return;
        }
        PreferenceStore pref = new PreferenceStore(this);
        if (pref.getBoolean(accountBean.getloginName(), false)) {
            goNameAuthOrFinish();
        } else {
            startActivity(new Intent(this, BindPhoneActivity.class));
            finish();
        }
    }

    private void initAccountInput() {
        accountInputView = new AccountInputView(LoginActivity.this, new AccountInputView.ListButtonListener() {
            @Override
            public void listOnClick(AccountInputView accountInputView, TextView helpTextBtn) {
                // The tag is a Boolean meaning the popup is showing. It must already be set,
                // because a null tag would fail here on unboxing; initAccountInput sets it false.
                Boolean isHide = (Boolean) helpTextBtn.getTag();
                if (!isHide) {
                    //设置当前指向上的图片
                    helpTextBtn.setTag(true);
                    Drawable icon = ResourceUtil.getDrawable(LoginActivity.this,
                            "ipay_openid_arrow_up");
                    icon.setBounds(0, 0, icon.getMinimumWidth(),
                            icon.getMinimumHeight());
                    helpTextBtn.setCompoundDrawables(icon, null, null, null);

                    // Re-read each time, since inputLayout may have been measured again since the
                    // popup was built.
                    accountPopupWindow.setWidth(inputLayout.getMeasuredWidth());
                    // 显示PopupWindow
                    accountPopupWindow.showAsDropDown(inputLayout, 0, 0);
                } else {
                    accountPopupWindow.dismiss();

                    //设置当前指向下的图片
                    helpTextBtn.setTag(false);
                    Drawable icon = ResourceUtil.getDrawable(LoginActivity.this,
                            "ipay_openid_arrow_down");
                    icon.setBounds(0, 0, icon.getMinimumWidth(),
                            icon.getMinimumHeight());
                    helpTextBtn.setCompoundDrawables(icon, null, null, null);
                }
            }

            @Override
            public void watcherBetweenTextChanged(CharSequence s) {
                // Every username change re-evaluates the login button.
                loginName = s.toString();
                updateLoginButton();
            }
        });
        
        usernameEditText = accountInputView.getEditTextInput();
        inputLayout.addView(accountInputView, 
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        helpTextBtn = accountInputView.getHelpTextBtn();
        helpTextBtn.setBackgroundDrawable(null);
        // The dropdown button shows only when stored accounts exist.
        if (accountList.isEmpty()) {
            helpTextBtn.setVisibility(View.GONE);
        } else {
            helpTextBtn.setVisibility(View.VISIBLE);
        }
        
        //设置当前指向下的图片
        Drawable icon = ResourceUtil.getDrawable(LoginActivity.this,
                "ipay_openid_arrow_down");
        icon.setBounds(0, 0, icon.getMinimumWidth(),
                icon.getMinimumHeight());
        helpTextBtn.setCompoundDrawables(icon, null, null, null);
        // Sets the initial state that listOnClick unboxes on the first click.
        helpTextBtn.setTag(false);
        
        helpTextBtn.setOnClickListener(new AccountDropdownListener(this));
    }
    
    private void initPasswordInput() {
        
        passwordInputView = new PasswordDialog(LoginActivity.this, 
                new PasswordDialog.OperationListener() {
                    @Override
                    public void onTextChange(CharSequence s) {
                        // Trims and then removes inner spaces; for example " ab c12 " becomes
                        // "abc12", so the length check counts only non-space characters.
                        password = s.toString().trim();
                        password = password.replace(" ", "");
                        // Any change to the field, typed or set, drops the prefilled state;
                        // selectAccount sets it again after placing a remembered password.
                        passwordPrefilled = false;

                        updateLoginButton();
                    }
                });
        passwordEditText = passwordInputView.getEditTextInput();
        inputLayout.addView(passwordInputView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
    }

    /**
     * Enabled only with at least 4 username characters and 6 password characters; for example
     * "user" with "abc123" enables it, while "usr" does not.
     */
    final void updateLoginButton() {
        if (loginName.length() >= 4 && password.length() >= 6) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }
    
    /**
     * View ids are compared with ids resolved by name on each click. Register, one-click register
     * and forgotten password log an event with the force flag first. Register and forgotten
     * password also close this screen after starting the next one.
     */
    @Override
    public void onClick(View v) {
    	//select register
        if (v.getId() == ResourceUtil.getId(this, "register_btn")) {
            Map<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("OpenIsForceLogin", forceLogin + "");
            OpenIdStats.reportEvent("100008", extraInfo);
            startRegister();
        }
        //select login
        else if (v.getId() == ResourceUtil.getId(this, "login_btn")) {
            doLogin();
        }
        //select one click regist
        else if (v.getId() == ResourceUtil.getId(this, "register_oneclick")) {
            Map<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("OpenIsForceLogin", forceLogin + "");
            OpenIdStats.reportEvent("100009", extraInfo);
            startOneClickRegister();
            
        }
        //select find the password
        else if (v.getId() == ResourceUtil.getId(this, "forget_password")) {
            Map<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("OpenIsForceLogin", forceLogin + "");
            OpenIdStats.reportEvent("100010", extraInfo);
            
            Intent intent = new Intent(this, FindPasswordActivity.class);
            // Passes the current username so the recovery page can start with it.
            intent.putExtra("account", loginName);
            startActivity(intent);
            finish();
        }
    }
    
    private void startOneClickRegister() {
        // Builds the request from the app key and this device's terminal id; LoginHandler handles
        // the reply.
        String terminalID = DeviceInfo.getTerminalId(this);
        RegisterRequest request = new RegisterRequest(
                2, OpenIdSdk.appKey, terminalID);
        ProxyManager.getInstance().register(this, request, handler);
    }
    
    /**
     * Re-reads and cleans the field text the same way as the watcher, then chooses what to send.
     * While passwordPrefilled is true, the value stored in selectedAccount is sent unchanged.
     * Otherwise the cleaned text is passed through encryptPassword.
     */
    private void doLogin() {
        password = passwordEditText.getText().toString().trim();
        password = password.replace(" ", "");
        if (passwordPrefilled) {
            password = selectedAccount.getPassWord();
        } else {
            password = ProxyManager.encryptPassword(password);
        }
        
        LoginRequest loginRequest = new LoginRequest(1, OpenIdSdk.appKey, loginName,
                password);
        ProxyManager.getInstance().login(this, loginRequest, handler);
    }

    private void startRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void finishAuthFlow() {
        // Logs the event, returns the login result, then passes the SDK's float-shown flag to
        // isShowFloatBtn.
        OpenIdStats.reportEvent("100012", null);

        returnLoginResult();
        
        IpayOpenidApi.getInstance().isShowFloatBtn(OpenIdSdk.getInstance().isFloatShown());
    }

    @Override
    public void onBackPressed() {
        // During a forced login, back launches the home screen and logs a cancel event without
        // finishing this activity. Otherwise finishAuthFlow runs before the normal back handling.
        if (forceLogin) {
            Intent intentHome = new Intent(Intent.ACTION_MAIN);
            intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentHome.addCategory(Intent.CATEGORY_HOME);
            startActivity(intentHome);

            //login cancel
            Map<String, String> extra = new HashMap<String, String>();
            extra.put("OpenIsForceLogin", forceLogin + "");
            OpenIdStats.reportEvent("100006", extra);
        } else {
            finishAuthFlow();
            super.onBackPressed();
        }
    }
    
    @Override 
    public void finish(){
         // Nulling the session manager after stopping it makes later finish calls skip the stop.
         if(sessionManager != null){
             sessionManager.stop();
             sessionManager = null;
         }
         super.finish(); 
    }
}
