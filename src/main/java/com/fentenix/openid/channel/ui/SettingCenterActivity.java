/*
 * Settings menu for the signed-in account. onCreate shows either a not-logged-in notice with a
 * login button, or a menu whose rows depend on registration type (type 2 adds a username change)
 * and on whether name authentication is still pending. The menu also shows a masked phone number
 * and a clickable service number. Titles and tags live in two parallel arrays fed to a
 * SimpleAdapter. Item clicks are resolved by comparing the clicked title with the resource
 * strings, then opening the matching screen and finishing this one. Leaving through the left
 * button or back returns the login result to the app.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置中心
 */
public class SettingCenterActivity extends OpenIdBaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{

	private static String TAG = "SettingCenterActivity";
	private ListView menuList;
	private LinearLayout notLoginLayout;// 未登录的提示布局
	private LinearLayout settingContentLayout;
	// 菜单标题
	private String[] menuTitles;
	// 菜单标题名称修饰
	private String[] menuTags;

	private SimpleAdapter adapter;

	/**
	 * One map per row, keyed itemTitle and itemTag to match the adapter's from-array.
	 */
	private List<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	private AccountBean account;
	private Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonVisibility(View.GONE);
		setDialogTitle(ResourceUtil.getString(this, "ipay_openid_setting_center"));
		getLeftButton().setVisibility(View.VISIBLE);
		getLeftButton().setOnClickListener(this);
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "ipay_openid_activity_layout_setting"),
				getContentLayout());
		notLoginLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(this, "not_login_notice_layout"));
		settingContentLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(this, "setting_content_layout"));
		account = OpenIdSdk.getInstance().getCurrentAccount();
		// Counting as logged in needs both an account and a non-null login name.
		if (account != null && account.getloginName() != null) {
			notLoginLayout.setVisibility(View.GONE);
			settingContentLayout.setVisibility(View.VISIBLE);

			menuList = (ListView) contentView.findViewById(ResourceUtil.getId(this, "menus_list"));
			// Masks the middle digits, so 13812345678 becomes 138****5678; a null mobile gives an
			// empty tag. A stored mobile must have at least 7 characters for the substrings.
			String md = account.getMobile() == null ? "" : account.getMobile().substring(0, 3) + "****" + account.getMobile().substring(7);
			if (account.getRegType() == 2) {
				// The name-auth row is listed only while auth is pending: state AUTH_FAIL and
				// manner not CLOSE_AUTH, the same test goNameAuthOrFinish uses.
				if(account.getAuthState() == AccountBean.AUTH_FAIL && account.getAuthManner() != AccountBean.CLOSE_AUTH){
					// The phone row reads bind when no mobile is stored and unbind otherwise.
					menuTitles = new String[] {
							ResourceUtil.getString(this, "ipay_openid_modify_username") ,
							ResourceUtil.getString(this, "ipay_openid_modify_password") ,
							ResourceUtil.getString(this, account.getMobile() == null ? "ipay_openid_bind_phone" : "ipay_openid_unbind_phone") ,
							ResourceUtil.getString(this, "ipay_openid_name_auth") ,
							ResourceUtil.getString(this, "ipay_openid_exit") };

					// menuTags must stay index-aligned with menuTitles: the login name tags the
					// username row and the masked mobile tags the phone row.
					menuTags = new String[] { account.getloginName() ,
							null ,
							md ,
							null ,
							null };
				}else{
					menuTitles = new String[] {
							ResourceUtil.getString(this, "ipay_openid_modify_username") ,
							ResourceUtil.getString(this, "ipay_openid_modify_password") ,
							ResourceUtil.getString(this, account.getMobile() == null ? "ipay_openid_bind_phone" : "ipay_openid_unbind_phone") ,
							ResourceUtil.getString(this, "ipay_openid_exit") };

					menuTags = new String[] { account.getloginName() , 
							null ,
							md ,
							null };
				}
				
			} else {
				// Accounts of any other registration type get no username row, so every index
				// shifts down by one.
				if(account.getAuthState()==AccountBean.AUTH_FAIL && account.getAuthManner() != AccountBean.CLOSE_AUTH){
					menuTitles = new String[] { 
							ResourceUtil.getString(this, "ipay_openid_modify_password") ,
							ResourceUtil.getString(this, account.getMobile() == null ? "ipay_openid_bind_phone" : "ipay_openid_unbind_phone") ,
							ResourceUtil.getString(this, "ipay_openid_name_auth") ,
							ResourceUtil.getString(this, "ipay_openid_exit") };

					menuTags = new String[] { 
							null, 
							md ,
							null ,
							null };
				}else{
					menuTitles = new String[] {
							ResourceUtil.getString(this, "ipay_openid_modify_password") ,
							ResourceUtil.getString(this, account.getMobile() == null ? "ipay_openid_bind_phone" : "ipay_openid_unbind_phone") ,
							ResourceUtil.getString(this, "ipay_openid_exit") };

					menuTags = new String[] { 
							null, 
							md ,
							null};
				}
			}

			// Each branch builds both arrays with the same length (5, 4, 4 or 3), so menuTags[i]
			// is always in range.
			for (int i = 0, length = menuTitles.length; i < length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("itemTitle", menuTitles[i]);
				map.put("itemTag", menuTags[i]);
				menuItems.add(map);
			}
			adapter = new SimpleAdapter(this, menuItems, ResourceUtil.getLayoutId(this, "ipay_openid_activity_layout_setting_item"), new String[] { "itemTitle", "itemTag" }, new int[] {
					ResourceUtil.getId(this, "setting_menu_title"), ResourceUtil.getId(this, "setting_menu_tag") });
			menuList.setAdapter(adapter);
			menuList.setOnItemClickListener(this);

			TextView serverPhoneTV = (TextView) contentView.findViewById(ResourceUtil.getId(this, "phoneNumber_tv"));
			String tempStr = ResourceUtil.getString(this, "ipay_openid_server_phone_number");
			SpannableString sp = new SpannableString(tempStr);
			// The span covers the whole service-number string, and SettingPhoneSpan is also given
			// that text.
			sp.setSpan(new SettingPhoneSpan(this, tempStr), 0, tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A transparent highlight hides the tap highlight on the link.
			serverPhoneTV.setHighlightColor(Color.TRANSPARENT);
			serverPhoneTV.append(sp);
			serverPhoneTV.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			notLoginLayout.setVisibility(View.VISIBLE);
			settingContentLayout.setVisibility(View.GONE);
			// loginButton is set only in this branch, so onClick's comparison against it can match
			// only when logged out.
			loginButton = (Button) notLoginLayout.findViewById(ResourceUtil.getId(this, "login_btn"));
			loginButton.setOnClickListener(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, not by ID.
		if (v == getLeftButton()) {
			returnLoginResult();
			finish();
		} else if (v == loginButton) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; returnLoginResult then reports to the app and closes the
		// whole stack.
		super.onBackPressed();
		returnLoginResult();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Class<?> cls = null;
		// Rows are matched by title text rather than position, because the list's order and length
		// change with account type and auth state.
		if (menuTitles[position].equals(ResourceUtil.getString(this, "ipay_openid_modify_username"))) {
			OpenIdStats.reportEvent("100022", null);
			cls = ModifyUserNameActivity.class;
		} else if (menuTitles[position].equals(ResourceUtil.getString(this, "ipay_openid_modify_password"))) {
			OpenIdStats.reportEvent("100027", null);
			cls = ModifyPasswordActivity.class;
			intent.putExtra("isSettingEnter", true);
		} else if (menuTitles[position].equals(ResourceUtil.getString(this, "ipay_openid_bind_phone"))
				|| menuTitles[position].equals(ResourceUtil.getString(this, "ipay_openid_unbind_phone"))) {
			// With a mobile stored, only the confirmation dialog is shown and cls stays null, so
			// this screen stays open.
			if (account.getMobile() == null) {
				intent.putExtra("isSettingEnter", true);
				OpenIdStats.reportEvent("100032", null);
				cls = BindPhoneActivity.class;
			} else {
				showUnbindDialog();
			}
		} else if (menuTitles[position].equals(ResourceUtil.getString(this, "ipay_openid_name_auth"))) {
			cls = NameAuthActivity.class;
			intent.putExtra("isSettingEnter", true);
		} else if (menuTitles[position].equals(ResourceUtil.getString(this, "ipay_openid_exit"))) {
			OpenIdStats.reportEvent("100041", null);
			// Exit only calls OpenIdSdk.logout; cls stays null, so nothing is started or finished
			// here.
			OpenIdSdk.getInstance().logout();
		}
		// Any chosen target replaces this screen.
		if (cls != null) {
			intent.setClass(this, cls);
			startActivity(intent);
			finish();
		}

	}

	private void showUnbindDialog(){
		
		UnbindConfirmListener unbindListener = new UnbindConfirmListener(this);
		
		// The confirm handling is left to UnbindConfirmListener, which is bound to this activity.
		new MessageDialog(this, null,ResourceUtil.getString(this, "ipay_openid_unbind_notice"),ResourceUtil.getString(this, "ipay_openid_cancel"),ResourceUtil.getString(this, "ipay_openid_certain"),null ,unbindListener).show();
		
	}

}
