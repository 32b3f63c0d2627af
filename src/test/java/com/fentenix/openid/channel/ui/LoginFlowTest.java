/*
 * Drives the login, register, saved-account and agreement screens from a plain Activity host set
 * up by initOpenId, against StubServers under Robolectric. The static helpers (host, openLogin,
 * openRegister, registerTyped, newUser, typeLogin, row, view, unique) are also imported by
 * ApiTest. Each helper follows a click with Flows.next to fetch the started screen. newUser
 * registers directly through ProxyManager, so login tests start from a server-side account with
 * the password "secret1" that the app has not yet saved. State carries across steps through the
 * OpenIdSdk singleton's saved accounts and current account, and through the PublicKeyStore
 * preferences.
 */
package com.fentenix.openid.channel.ui;

import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static com.fentenix.openid.StubServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.network.NetworkConfig;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.proxy.ProxyManager;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.EditTextDialog;
import com.fentenix.openid.crypto.PublicKeyStore;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login, register and agreement screens against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	/**
	 * One shared API instance, used by the tests, the static helpers and ApiTest.
	 */
	static final IpayOpenidApi api = IpayOpenidApi.getInstance();
	final LoginResultCallback callback = (code, json) -> { };

	/**
	 * Starts the stub servers and hands the application the key from StubServers.usePublicKey
	 * before every test.
	 */
	@Before
	public void stubs() throws Exception {
		StubServers.start();
		StubServers.usePublicKey(RuntimeEnvironment.getApplication());
	}

	/** A typed name of 4+ and password of 6+ log in; the account is saved with its password and bind phone opens. */
	@Test
	public void typedLoginSavesTheAccountAndOpensBindPhone() {
		Activity host = host();
		String name = newUser(host);
		LoginActivity login = openLogin(host, callback);
		// A 3-character name with a 7-character password leaves the button disabled, and so does
		// the full name with a 5-character password. Only the full name with "secret1" meets both
		// minimums.
		login.usernameEditText.setText(name.substring(0, 3));
		login.passwordEditText.setText("secret1");
		assertFalse(view(login, "login_btn").isEnabled());
		login.usernameEditText.setText(name);
		login.passwordEditText.setText("12345");
		assertFalse(view(login, "login_btn").isEnabled());
		login.passwordEditText.setText("secret1");
		((CheckBox) view(login, "remember_password_checkbox")).setChecked(true);
		click(login, "login_btn");
		next(login, BindPhoneActivity.class);
		AccountBean saved = OpenIdSdk.getInstance().loadAccountList().get(0);
		assertEquals(name, saved.getloginName());
		assertTrue(saved.isRememberPwd());
		// The stored password starts with "!!0001" instead of being the typed text.
		assertTrue(saved.getPassWord().startsWith("!!0001"));
	}

	/** An unknown name (200) empties the name field; a reply with a wrong digest (102) is shown and refused. */
	@Test
	public void failedLoginsKeepTheLoginScreen() throws Exception {
		Activity host = host();
		String name = newUser(host);
		LoginActivity login = openLogin(host, callback);
		login.usernameEditText.setText("nobody" + unique());
		login.passwordEditText.setText("secret1");
		click(login, "login_btn");
		// The reply comes back asynchronously, so the test waits until the name field is emptied;
		// the password field is kept.
		waitFor(() -> login.usernameEditText.length() == 0);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", login.passwordEditText.getText().toString());

		login.usernameEditText.setText(name);
		// Asks the account server to spoil the next reply, which the SDK must reject with the
		// signature-error toast.
		StubServers.http("POST", StubServers.ACCOUNT_PORT, "/admin/tamperNext");
		click(login, "login_btn");
		waitFor(() -> "消息签名验证错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(name, login.usernameEditText.getText().toString());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The list stays empty, so neither the failed logins nor newUser's direct registration
		// saved an account.
		assertTrue(OpenIdSdk.getInstance().loadAccountList().isEmpty());
	}

	/** A reply carrying AbsPublicKey replaces the stored key and KeySeq, and the next request goes through with them. */
	@Test
	public void replyWithPublicKeyReplacesTheStoredKey() {
		Activity host = host();
		String name = newUser(host);
		SharedPreferences keys = host.getSharedPreferences(PublicKeyStore.keyFileName, Context.MODE_PRIVATE);
		String stubKey = keys.getString(PublicKeyStore.publicKeyName, null);
		// Stores the key split into 64-character lines with an old KeySeq, so the server's reply
		// brings a new key and sequence. The stored key must then equal the unsplit original.
		keys.edit().putString(PublicKeyStore.publicKeyName, stubKey.replaceAll("(.{64})", "$1\n"))
				.putString(PublicKeyStore.keySeqName, "00001").commit();
		LoginActivity login = openLogin(host, callback);
		typeLogin(login, name, false);
		waitFor(() -> "00330".equals(keys.getString(PublicKeyStore.keySeqName, null)));
		assertEquals(stubKey, keys.getString(PublicKeyStore.publicKeyName, null));
		// The first try only updates the key and shows a retry toast; the second click then goes
		// through with the new key.
		waitFor(() -> "密钥已更新，请重试".equals(ShadowToast.getTextOfLatestToast()));
		click(login, "login_btn");
		next(login, BindPhoneActivity.class);
	}

	/** Saved accounts: the arrow opens the list, a row fills the form (password only if remembered), the cross deletes; a typed password replaces the remembered one. */
	@Test
	public void savedAccountsListFillsAndDeletes() {
		Activity host = host();
		String first = newUser(host), second = newUser(host);
		LoginActivity login = openLogin(host, callback);
		// The arrow is hidden because nothing is saved yet.
		assertEquals(View.GONE, login.helpTextBtn.getVisibility());
		typeLogin(login, first, true);
		next(login, BindPhoneActivity.class);
		api.exitOpenId(callback);
		login = openLogin(host, callback);
		// The second user logs in without remembering the password.
		typeLogin(login, second, false);
		next(login, BindPhoneActivity.class);
		api.exitOpenId(callback);

		LoginActivity saved = openLogin(host, callback);
		// Reopening fills in the most recent user, with an empty password because it was not
		// remembered.
		assertEquals(second, saved.usernameEditText.getText().toString());
		assertEquals("", saved.passwordEditText.getText().toString());
		saved.helpTextBtn.performClick();
		assertTrue(saved.accountPopupWindow.isShowing());
		ListView list = (ListView) saved.accountPopupWindow.getContentView()
				.findViewById(ResourceUtil.getId(saved, "account_listview"));
		assertEquals(2, list.getCount());
		// Row 1 is the older first user, so rows run newest first; picking it fills the remembered
		// password and closes the popup.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(first, saved.usernameEditText.getText().toString());
		assertTrue(saved.passwordEditText.length() > 0);
		assertFalse(saved.accountPopupWindow.isShowing());

		// Deletes row 0, the second user, through its cross button. Idling lets the removal settle
		// before both the saved list and the adapter count drop to 1.
		list.getAdapter().getView(0, null, list)
				.findViewById(ResourceUtil.getId(saved, "delete_account_imageview")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<AccountBean> left = OpenIdSdk.getInstance().loadAccountList();
		assertEquals(1, left.size());
		assertEquals(first, left.get(0).getloginName());
		assertEquals(1, list.getCount());

		// A password typed over the remembered one is the one sent, and so the one remembered next.
		saved.passwordEditText.setText("secret2");
		click(saved, "login_btn");
		next(saved, BindPhoneActivity.class);
		// left was read before this login, so the saved password now differs from the remembered
		// one.
		assertNotEquals(left.get(0).getPassWord(), OpenIdSdk.getInstance().loadAccountList().get(0).getPassWord());
	}

	/** Forced login hides the close button, and back goes to the home screen without finishing. */
	@Test
	public void forcedLoginCannotBeLeft() {
		Activity host = host();
		api.loginOpenId(host, true, callback);
		LoginActivity forced = (LoginActivity) next(host, LoginActivity.class);
		// A forced login hides the close button, and back starts the home screen instead of
		// finishing the activity.
		assertEquals(View.GONE, forced.getRightButton().getVisibility());
		forced.onBackPressed();
		Intent home = shadowOf(forced).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(forced.isFinishing());
		// A normal login shows the close button.
		assertEquals(View.VISIBLE, openLogin(host, callback).getRightButton().getVisibility());
	}

	/** Registering a new name saves it and opens bind phone; the same name again (204) empties the name field. */
	@Test
	public void registerSavesTheAccountAndRefusesATakenName() {
		Activity host = host();
		String name = "reg" + unique();
		registerTyped(host, callback, name);
		assertEquals(name, OpenIdSdk.getInstance().loadAccountList().get(0).getloginName());

		api.exitOpenId(callback);
		Activity again = openRegister(host, callback);
		row(again, 0).setText(name);
		row(again, 1).setText("secret1");
		click(again, "login_btn");
		// The taken name is wiped once the reply arrives, and the register screen stays open with
		// the "用户名已存在" toast.
		waitFor(() -> row(again, 0).length() == 0);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	/** The agreement link on the register screen opens CommonWebActivity, which loads the agreement address. */
	@Test
	public void agreementLinkLoadsTheAgreementPage() throws Exception {
		Activity register = openRegister(host(), callback);
		TextView protocol = (TextView) view(register, "protocol_tv");
		((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
		Activity web = next(register, CommonWebActivity.class);
		String url = NetworkConfig.getInstance().getAgreementUrl();
		assertEquals(url, web.getIntent().getStringExtra("key"));
		assertEquals(url, shadowOf((WebView) view(web, "common_web")).getLastLoadedUrl());
		// Fetches the agreement address itself and expects the page to contain its title text.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("用户服务协议"));
	}

	/**
	 * A bare Activity initialized through initOpenId acts as the host app.
	 */
	static Activity host() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		api.initOpenId(host, 1, "3001000001");
		return host;
	}

	/**
	 * Opens a normal, not forced, login screen.
	 */
	static LoginActivity openLogin(Activity host, LoginResultCallback callback) {
		api.loginOpenId(host, false, callback);
		return (LoginActivity) next(host, LoginActivity.class);
	}

	static Activity openRegister(Activity host, LoginResultCallback callback) {
		LoginActivity login = openLogin(host, callback);
		click(login, "register_btn");
		return next(login, RegisterActivity.class);
	}

	/**
	 * Rows 0 and 1 of the register form are the name and password inputs; the typed registration
	 * ends on bind phone.
	 */
	static BindPhoneActivity registerTyped(Activity host, LoginResultCallback callback, String name) {
		Activity register = openRegister(host, callback);
		row(register, 0).setText(name);
		row(register, 1).setText("secret1");
		click(register, "login_btn");
		return (BindPhoneActivity) next(register, BindPhoneActivity.class);
	}

	/**
	 * Registers through ProxyManager without screens, with the same encrypted "secret1" the
	 * screens would send. The handler writes msg.arg1 into a one-element array, because the
	 * anonymous class cannot assign a local variable. The test waits for a non-zero value and
	 * requires 18.
	 */
	static String newUser(Activity host) {
		String name = "usr" + unique();
		int[] result = new int[1];
		ProxyManager.getInstance().register(host, new RegisterRequest(1, OpenIdSdk.appKey, name,
				ProxyManager.encryptPassword("secret1"), "terminal"), new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						result[0] = msg.arg1;
					}
				});
		waitFor(() -> result[0] != 0);
		assertEquals(18, result[0]);
		return name;
	}

	/**
	 * Types the name and "secret1", sets the remember box and submits; callers fetch the next
	 * screen themselves.
	 */
	static void typeLogin(LoginActivity login, String name, boolean remember) {
		login.usernameEditText.setText(name);
		login.passwordEditText.setText("secret1");
		((CheckBox) view(login, "remember_password_checkbox")).setChecked(remember);
		click(login, "login_btn");
	}

	/**
	 * Each child of login_input_layout is an EditTextDialog; the helper returns the input inside
	 * the one at this index.
	 */
	static EditText row(Activity activity, int index) {
		LinearLayout rows = (LinearLayout) view(activity, "login_input_layout");
		return ((EditTextDialog) rows.getChildAt(index)).getEditTextInput();
	}

	static View view(Activity activity, String id) {
		return activity.findViewById(ResourceUtil.getId(activity, id));
	}

	/**
	 * The first 8 characters of a random UUID are hex digits, so the names built from them are new
	 * on each run.
	 */
	static String unique() {
		return UUID.randomUUID().toString().substring(0, 8);
	}
}
