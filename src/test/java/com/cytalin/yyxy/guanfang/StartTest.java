/*
 * Runs the host app's start screen in Robolectric against local stub servers and walks a one-click
 * registration: login screen, one-click screen, phone binding cancelled, then the login callback
 * shown on the start screen. Before each test the stubs are started and their public key is stored
 * in the app's preferences, so the SDK's encrypted requests can be read by the account stub.
 */
package com.cytalin.yyxy.guanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static com.fentenix.openid.Flows.screenshot;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.OneRegisterActivity;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.EditTextDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host app's MainActivity against the stand-ins. Run alone
 * (mvn test -Dtest=StartTest) it prints the screens and the callback and writes target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void stubs() throws Exception {
		// Both steps must come before the activity is built: its requests need the servers running
		// and the key already stored.
		StubServers.start();
		StubServers.usePublicKey(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startOpensLoginAndOneClickUserLogsIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = (LoginActivity) next(main, LoginActivity.class);
		System.out.println("screen: " + login.getClass().getSimpleName());
		screenshot(login, new File("target/start-login.png"));

		click(login, "register_oneclick");
		OneRegisterActivity one = (OneRegisterActivity) next(login, OneRegisterActivity.class);
		LinearLayout rows = (LinearLayout) one.findViewById(ResourceUtil.getId(one, "login_input_layout"));
		String name = ((EditTextDialog) rows.getChildAt(0)).getEditTextInput().getText().toString();
		EditText password = ((EditTextDialog) rows.getChildAt(1)).getEditTextInput();
		// The one-click screen prefills generated credentials; only their minimum lengths, 4 and
		// 6, are checked.
		assertTrue(name, name.length() >= 4);
		assertTrue(password.getText().length() >= 6);
		System.out.println("screen: OneRegisterActivity " + name);

		click(one, "login_btn");
		BindPhoneActivity bind = (BindPhoneActivity) next(one, BindPhoneActivity.class);
		System.out.println("screen: BindPhoneActivity");
		click(bind, "cancel_bind_btn");
		// Idles the main looper until the host finishes or shows a result starting with "0 ".
		StubServers.waitFor(() -> main.isFinishing() || resultText(main).startsWith("0 "));

		String result = resultText(main);
		System.out.println("callback: " + result);
		// Drops the two-character prefix, e.g. "0 {...}" becomes the JSON object, whose login name
		// must equal the generated name read earlier.
		JSONObject json = new JSONObject(result.substring(2));
		assertEquals(name, json.getString("loginName"));
		assertTrue(json.getInt("userID") > 0);
		assertTrue(json.getString("loginToken").length() > 0);
	}

	private static String resultText(MainActivity main) {
		return ((TextView) main.findViewById(R.id.textView)).getText().toString();
	}
}
