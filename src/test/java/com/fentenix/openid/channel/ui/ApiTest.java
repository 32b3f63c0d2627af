/*
 * Exercises the host-facing IpayOpenidApi calls (loginOpenId, settingCenterOpenId and exitOpenId),
 * the terminal id from DeviceInfo and the navigation-bar inset from NavigationBarUtils, all under
 * Robolectric against StubServers. Each test builds its host and users with the static helpers of
 * LoginFlowTest. The results list collects every callback as "code json", so tests can count
 * answers and parse the JSON part. Outcomes are read from started activities, toasts, the
 * last-user preference, the account server's log file and the statistics event file.
 */
package com.fentenix.openid.channel.ui;

import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static com.fentenix.openid.StubServers.waitFor;
import static com.fentenix.openid.channel.ui.LoginFlowTest.api;
import static com.fentenix.openid.channel.ui.LoginFlowTest.host;
import static com.fentenix.openid.channel.ui.LoginFlowTest.openLogin;
import static com.fentenix.openid.channel.ui.LoginFlowTest.registerTyped;
import static com.fentenix.openid.channel.ui.LoginFlowTest.unique;
import static com.fentenix.openid.channel.ui.LoginFlowTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.util.DeviceInfo;
import com.fentenix.openid.channel.util.NavigationBarUtils;
import com.fentenix.openid.channel.util.PreferenceStore;
import com.fentenix.openid.service.statistics.Statistics;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host app's calls of IpayOpenidApi, and the terminal id, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/**
	 * Callbacks are stored in order; parsing with substring(2) below relies on the code being a
	 * single digit.
	 */
	final List<String> results = new ArrayList<>();
	final LoginResultCallback callback = (code, json) -> results.add(code + " " + json);

	/**
	 * Starts the stub servers and hands the application the key from StubServers.usePublicKey
	 * before every test.
	 */
	@Before
	public void stubs() throws Exception {
		StubServers.start();
		StubServers.usePublicKey(RuntimeEnvironment.getApplication());
	}

	/** A saved last user logs in again by itself (LoginType 2): bind phone first, none once "don't remind"; an unknown one gets the login screen. */
	@Test
	public void savedLastUserLogsInAgainByItself() throws Exception {
		Activity host = host();
		String name = "auto" + unique();
		// Registering through the screens also makes this name the saved last user, which the next
		// loginOpenId picks up.
		registerTyped(host, callback, name);

		api.loginOpenId(host, false, callback);
		// The first automatic login still stops at bind phone; ticking "don't remind" and
		// cancelling ends it with exactly one callback.
		BindPhoneActivity bind = (BindPhoneActivity) next(host, BindPhoneActivity.class);
		((CheckBox) view(bind, "not_remind_checkbox")).setChecked(true);
		click(bind, "cancel_bind_btn");
		assertEquals(1, results.size());

		// With "don't remind" saved, the second login shows no screen, so the test can only wait
		// for the second callback.
		api.loginOpenId(host, false, callback);
		waitFor(() -> results.size() == 2);
		// substring(2) drops the "0 " prefix and leaves the JSON body.
		JSONObject json = new JSONObject(results.get(1).substring(2));
		assertTrue(results.get(1).startsWith("0 "));
		assertEquals(name, json.getString("loginName"));
		assertTrue(json.getInt("userID") > 0);
		assertTrue(json.getString("loginToken").length() > 0);
		// No activity was started, so this login ran without any screen.
		assertNull(shadowOf(host).getNextStartedActivity());
		// The account server's log must hold a line for this name with login type 2, showing which
		// kind of login the SDK sent.
		String log = new String(Files.readAllBytes(StubServers.ACCOUNT_LOG.toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("CMD 57 0 login type 2 " + name));

		// Replaces the last user with a random name the server has never seen, so the automatic
		// login must fail.
		new PreferenceStore(host).putString(OpenIdSdk.LAST_USER_KEY,
				"{\"userId\":1,\"username\":\"gone" + unique() + "\",\"userdc\":\"0\",\"isRememberPwd\":true}");
		api.loginOpenId(host, false, callback);
		next(host, LoginActivity.class);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// The failed automatic login opens the login screen with the "用户不存在" toast but adds no
		// callback; the count stays at 2.
		assertEquals(2, results.size());
	}

	/** Settings: not logged in shows a login button; the menu follows register type and auth state. */
	@Test
	public void settingsMenuFollowsTheAccount() throws Exception {
		Activity host = host();
		// With no current account the settings screen shows only its login prompt, and its login
		// button leads to LoginActivity.
		OpenIdSdk.getInstance().setCurrentAccount(null);
		api.settingCenterOpenId(host, callback);
		Activity settings = next(host, SettingCenterActivity.class);
		assertTrue(view(settings, "not_login_notice_layout").isShown());
		assertFalse(view(settings, "setting_content_layout").isShown());
		click(settings, "login_btn");
		LoginActivity login = (LoginActivity) next(settings, LoginActivity.class);

		Activity oneClick;
		// Switches the account server's authManner setting to 1 for this one-click registration
		// only; the finally block resets it to 0, so later tests see the default even if this step
		// fails.
		StubServers.http("POST", StubServers.ACCOUNT_PORT, "/admin/authManner?value=1");
		try {
			click(login, "register_oneclick");
			oneClick = next(login, OneRegisterActivity.class);
		} finally {
			StubServers.http("POST", StubServers.ACCOUNT_PORT, "/admin/authManner?value=0");
		}
		click(oneClick, "login_btn");
		next(oneClick, BindPhoneActivity.class);
		// The one-click account under that setting gets five menu items, including name change and
		// real-name authentication; the typed registration below gets only three.
		assertEquals(Arrays.asList("修改用户名", "修改密码", "绑定手机", "实名认证", "退出登录"), menu(host));

		// Exits first, so that the typed registration starts with no current account.
		api.exitOpenId(callback);
		registerTyped(host, callback, "set" + unique());
		assertEquals(Arrays.asList("修改密码", "绑定手机", "退出登录"), menu(host));
	}

	/** exitOpenId forgets the last user, closes the SDK screens and answers USER_EXIT. */
	@Test
	public void exitForgetsTheUserAndClosesScreens() {
		Activity host = host();
		BindPhoneActivity bind = registerTyped(host, callback, "exit" + unique());
		api.exitOpenId(callback);
		// With "" as the default, the check passes whether the last-user entry is removed or left
		// empty.
		assertEquals("", new PreferenceStore(host).getString(OpenIdSdk.LAST_USER_KEY, ""));
		assertNull(OpenIdSdk.getInstance().getCurrentAccount());
		assertTrue(bind.isFinishing());
		// Exit answers exactly once, with code 2 and no JSON, and it finishes the open bind-phone
		// screen.
		assertEquals(Arrays.asList("2 null"), results);
	}

	/** A null callback is refused without effect; before init the callback gets LOGIN_FAIL and nothing opens. */
	@Test
	public void nullCallbackAndCallsBeforeInitAreRefused() throws Exception {
		Activity host = host();
		PreferenceStore prefs = new PreferenceStore(host);
		// A stored last user that must survive the three null-callback calls unchanged.
		prefs.putString(OpenIdSdk.LAST_USER_KEY, "{\"userId\":1,\"username\":\"kept\"}");
		api.loginOpenId(host, false, null);
		api.settingCenterOpenId(host, null);
		api.exitOpenId(null);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("{\"userId\":1,\"username\":\"kept\"}", prefs.getString(OpenIdSdk.LAST_USER_KEY, ""));

		// Clearing OpenIdSdk's appContext by reflection makes the SDK behave as if never
		// initialized. The finally block restores it, so tests that run later on the same
		// singleton still find it initialized.
		Field context = OpenIdSdk.class.getDeclaredField("appContext");
		context.setAccessible(true);
		Object initialized = context.get(OpenIdSdk.getInstance());
		context.set(OpenIdSdk.getInstance(), null);
		try {
			api.loginOpenId(host, false, callback);
			api.settingCenterOpenId(host, callback);
		} finally {
			context.set(OpenIdSdk.getInstance(), initialized);
		}
		// Both calls answer code 1 with this message, one entry each.
		String fail = "1 context is null, is openid init success?";
		assertEquals(Arrays.asList(fail, fail), results);
		// Runs any posted main-thread work, so an activity start queued by either call would be
		// visible to the check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** The terminal id is built once and cached; a changed device is reported as event 12001 and the cached id kept. */
	@Test
	public void terminalIdIsCachedAndAChangedDeviceReported() throws Exception {
		Activity host = host();
		// The first call builds the id and writes it to the .terminal JSON file, under the key
		// spelled "terminlid".
		String id = DeviceInfo.getTerminalId(host);
		File cache = new File(host.getFilesDir(), ".terminal");
		JSONObject cached = new JSONObject(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
		assertEquals(id, cached.getString("terminlid"));
		assertEquals(id, DeviceInfo.getTerminalId(host));

		// Rewrites the cache with another mac and id. The next call must return the cached id
		// unchanged while reporting the difference.
		Files.write(cache.toPath(), cached.put("mac", "0a:0b:0c:0d:0e:0f").put("terminlid", "cached-id")
				.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals("cached-id", DeviceInfo.getTerminalId(host));
		// Keeps the last 12001 line in the event file; if none exists, event stays null and the
		// next line fails the test.
		JSONObject event = null;
		for (String line : Files.readAllLines(Statistics.getEventFile().toPath()))
			if (new JSONObject(line).getString("EventName").equals("12001"))
				event = new JSONObject(line);
		assertEquals("1_0_27_1", event.getString("Label"));
		event = event.getJSONObject("Params");
		// The event's old values come from the rewritten cache, and its new terminlid is the id
		// built at the start.
		assertEquals("0a:0b:0c:0d:0e:0f", event.getString("old_mac"));
		assertEquals("cached-id", event.getString("old_terminlid"));
		assertEquals(id, event.getString("terminlid"));
	}

	/** initOpenId watches the game's navigation bar: hidden in immersive mode (5894), else its height is the bottom inset. */
	@Test
	public void navigationBarInsetFollowsTheGamesFlags() {
		// host() has already called initOpenId, which installs the watch on the decor view, so
		// changing the flags is enough to change the inset.
		Activity host = host();
		NavigationBarUtils bar = NavigationBarUtils.getInstance();
		host.getWindow().getDecorView().setSystemUiVisibility(5894);
		assertFalse(bar.isNavigationBarVisible());
		assertEquals(0, bar.getBottomInsetHeight());
		host.getWindow().getDecorView().setSystemUiVisibility(0);
		// With no flags, the inset must equal the platform's own navigation_bar_height dimension.
		int id = host.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		assertEquals(host.getResources().getDimensionPixelSize(id), bar.getBottomInsetHeight());
	}

	/**
	 * Opens settings again and reads the "itemTitle" of every row, since each adapter item is a
	 * map; the list order is the menu order.
	 */
	private List<Object> menu(Activity host) {
		api.settingCenterOpenId(host, callback);
		Activity settings = next(host, SettingCenterActivity.class);
		ListView list = (ListView) view(settings, "menus_list");
		List<Object> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((Map<?, ?>) list.getItemAtPosition(i)).get("itemTitle"));
		return titles;
	}
}
