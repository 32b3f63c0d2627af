/*
 * Opens each SDK activity directly with Robolectric, without starting StubServers, and checks that
 * its title and main control are shown. The account is built in setup from a register reply
 * written in the test. Each table row gives the class, an optional extra key and value, the
 * title's string resource and the main control's id. The whole table runs once in portrait and
 * once in landscape, and the portrait pass also saves a PNG per screen under target/screens. A
 * second test checks the long-press version dialog on the login screen.
 */
package com.fentenix.openid.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentenix.openid.Flows;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.NetworkConfig;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.response.BaseRsp;
import com.fentenix.openid.channel.response.RegisterRsp;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.MessageDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode lets Robolectric really draw views, which the saved screenshots depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	private Application app;
	private AccountBean account;

	/**
	 * The reply is decoded with BaseRsp.decodeJson and loaded with initAccount. The account is
	 * made current before any screen is built, because no login happens in these tests.
	 */
	@Before
	public void account() throws Exception {
		app = RuntimeEnvironment.getApplication();
		OpenIdSdk.getInstance().setContext(app);
		RegisterRsp rsp = BaseRsp.decodeJson(RegisterRsp.class, new JSONObject("{'RetCode':0,'Body':{'LoginName':'yk123456',"
				+ "'PassWord':'abc123','UserID':10001,'RegType':2,'AuthManner':1,'AuthState':0,'PickElementList':["
				+ "{'Id':'RealName','Title':'姓名','Desc':'请输入真实姓名','Pattern':'.{2,}'},"
				+ "{'Id':'CardNo','Title':'银行卡号','Desc':'请输入银行卡号','Pattern':'[0-9 ]{16,}'},"
				+ "{'Id':'Phone','Title':'手机号','Desc':'请输入11位手机号','Pattern':'1[0-9]{10}'},"
				+ "{'Id':'SmsNo','Title':'验证码','Desc':'请输入6位短信验证码','Pattern':'[0-9]{6}'}]}}"));
		account = new AccountBean();
		account.initAccount(rsp);
		account.setMobile("13812345678");
		OpenIdSdk.getInstance().setCurrentAccount(account);
	}

	/** Every SDK screen opens with its title and main control shown, in portrait (PNG in target/screens) and landscape. */
	@Test
	public void everyScreenOpensInPortraitAndLandscape() throws Exception {
		// Columns: class, extra key, extra value, title string resource, main control id. For
		// example, the OneRegisterActivity row passes the account under "curUser".
		Object[][] screens = {
				{ LoginActivity.class, null, null, "ipay_openid_login_title_tv_login", "login_btn" },
				{ RegisterActivity.class, null, null, "ipay_openid_register", "login_btn" },
				{ OneRegisterActivity.class, "curUser", account, "ipay_openid_register_oneclick", "login_btn" },
				{ CommonWebActivity.class, "key", NetworkConfig.getInstance().getAgreementUrl(), "ipay_openid_user_agreenment_title", "iv_left_button_back" },
				{ BindPhoneActivity.class, null, null, "ipay_openid_bind_phone", "submit_btn" },
				{ BindPhoneActivity.class, "isSettingEnter", true, "ipay_openid_bind_phone", "submit_btn" },
				{ UnbindPhoneActivity.class, null, null, "ipay_openid_unbind_phone", "submit_btn" },
				{ FindPasswordActivity.class, "account", "yk123456", "ipay_openid_find_password", "submit_btn" },
				{ ModifyPasswordActivity.class, "isSettingEnter", true, "ipay_openid_modify_password", "submit_btn" },
				{ ModifyUserNameActivity.class, null, null, "ipay_openid_modify_username", "submit_btn" },
				{ SettingCenterActivity.class, null, null, "ipay_openid_setting_center", "menus_list" },
				{ NameAuthActivity.class, null, null, "ipay_openid_name_auth", "submitBtn" } };
		File dir = new File("target/screens");
		dir.mkdirs();
		for (String orientation : new String[] { "port", "land" }) {
			// The leading "+" adds the orientation to the current qualifiers instead of replacing
			// them, so each pass changes only orientation.
			RuntimeEnvironment.setQualifiers("+" + orientation);
			for (Object[] s : screens) {
				Intent intent = new Intent(app, (Class<?>) s[0]);
				// The extra's type follows the value: Booleans and Strings go in as such. Any
				// other non-null value puts the account, and the only such value in the table is
				// OneRegisterActivity's.
				if (s[2] instanceof Boolean)
					intent.putExtra((String) s[1], (Boolean) s[2]);
				else if (s[2] instanceof String)
					intent.putExtra((String) s[1], (String) s[2]);
				else if (s[2] != null)
					intent.putExtra((String) s[1], account);
				@SuppressWarnings("unchecked")
				Activity screen = Robolectric.buildActivity((Class<Activity>) s[0], intent).setup().get();
				// For example "BindPhoneActivity-isSettingEnter-land"; the key keeps the two
				// BindPhoneActivity rows apart in messages and file names.
				String name = screen.getClass().getSimpleName() + (s[1] == null ? "" : "-" + s[1]) + "-" + orientation;
				TextView title = (TextView) screen.findViewById(ResourceUtil.getId(screen, "dialog_master_title"));
				assertEquals(name, ResourceUtil.getString(screen, (String) s[3]), title.getText().toString());
				assertTrue(name + " title shown", title.isShown());
				View main = screen.findViewById(ResourceUtil.getId(screen, (String) s[4]));
				int[] at = new int[2];
				main.getLocationInWindow(at);
				// The control must be shown, have height, and end inside the decor view. For
				// example, at[1] = 1700 with height 150 passes only if the decor view is at least
				// 1850 high.
				assertTrue(name + " main control shown", main.isShown() && main.getHeight() > 0
						&& at[1] + main.getHeight() <= screen.getWindow().getDecorView().getHeight());
				// Screenshots are taken only in the portrait pass, so each screen gets one PNG.
				if (orientation.equals("port"))
					Flows.screenshot(screen, new File(dir, name + ".png"));
			}
		}
	}

	/** A long press on an SDK dialog shows the SDK version. */
	@Test
	public void longPressShowsSdkVersion() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The long press goes to sub_activity_contentview. The latest dialog must be a
		// MessageDialog whose visible message is ABSHeader.SdkVersion.
		login.findViewById(ResourceUtil.getId(login, "sub_activity_contentview")).performLongClick();
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(ABSHeader.SdkVersion, dialog.getMessageView().getText().toString());
		assertTrue(dialog.getMessageView().isShown());
	}
}
