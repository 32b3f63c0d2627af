package com.fentenix.openid.channel.ui;

import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.yyxy.guanfang.MainActivity;
import com.cytalin.yyxy.guanfang.R;
import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.util.ResourceUtil;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.robolectric.Robolectric;

/** Steps shared by the account tests: a host app, a one-click user, codes as the phone shows them. */
final class AccountSteps {
	/**
	 * Unseeded, so each run draws different numbers.
	 */
	private static final Random RND = new Random();

	/** The host app started: its login screen is next. */
	static MainActivity host() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Host app → login → one-click register → confirm: the bind-phone screen of the new user. */
	static BindPhoneActivity oneClickUser(LoginActivity login) {
		click(login, "register_oneclick");
		return oneClickConfirm((OneRegisterActivity) next(login, OneRegisterActivity.class));
	}

	static BindPhoneActivity oneClickConfirm(OneRegisterActivity one) {
		click(one, "login_btn");
		return (BindPhoneActivity) next(one, BindPhoneActivity.class);
	}

	/** A fresh 11-digit number starting with the prefix. */
	static String phone(String prefix) {
		StringBuilder sb = new StringBuilder(prefix);
		// Pads with random digits up to 11 characters. phone("nm") gives "nm" and nine digits; a
		// prefix of 11 or more comes back unchanged.
		while (sb.length() < 11)
			sb.append(RND.nextInt(10));
		return sb.toString();
	}

	/** Waits for a code to this phone other than `before` and returns it. */
	static String sms(String phone, String before) {
		// A one-element array, because the lambda cannot assign a local variable.
		String[] code = new String[1];
		// A null before accepts the first code that arrives; otherwise an older code is skipped
		// until a new one comes.
		StubServers.waitFor(() -> (code[0] = lastSms(phone)) != null && !code[0].equals(before));
		return code[0];
	}

	static String lastSms(String phone) {
		try {
			return StubServers.lastSms(phone);
		} catch (Exception e) {
			// Wrapped as unchecked, so it can be thrown from the waitFor lambda.
			throw new IllegalStateException(e);
		}
	}

	/** Phone, get code, code, submit on the bind screen. */
	static void bind(BindPhoneActivity bind, String phone) {
		bind.phoneEdit.setText(phone);
		// The code is requested before waiting for it, so sms finds the message this click
		// produced.
		bind.getCodeBtn.performClick();
		bind.verifyCodeEdit.setText(sms(phone, null));
		click(bind, "submit_btn");
	}

	static String result(MainActivity main) {
		return ((TextView) main.findViewById(R.id.textView)).getText().toString();
	}

	static void awaitLoginResult(MainActivity main) {
		// A successful result is shown as the code 0, a space, then the JSON.
		StubServers.waitFor(() -> result(main).startsWith("0 "));
	}

	/** The settings screen through the host API. */
	static SettingCenterActivity settings(MainActivity main, LoginResultCallback callback) {
		IpayOpenidApi.getInstance().settingCenterOpenId(main, callback);
		return (SettingCenterActivity) next(main, SettingCenterActivity.class);
	}

	/** Taps the settings menu item with this title. */
	static void menu(SettingCenterActivity settings, String titleName) {
		ListView list = (ListView) settings.findViewById(ResourceUtil.getId(settings, "menus_list"));
		String title = ResourceUtil.getString(settings, titleName);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are maps keyed "itemTitle" and are compared with the resource string, so the
			// match follows the title shown on screen.
			if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("itemTitle"))) {
				// The row view is null; only the position and id are passed.
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no menu item " + title);
	}

	static boolean hasMenu(SettingCenterActivity settings, String titleName) {
		ListView list = (ListView) settings.findViewById(ResourceUtil.getId(settings, "menus_list"));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (Objects.equals(ResourceUtil.getString(settings, titleName),
					((Map<?, ?>) list.getAdapter().getItem(i)).get("itemTitle")))
				return true;
		return false;
	}

	/** Text of the view with this resource name inside the dialog. */
	static String dialogText(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id))).getText().toString();
	}

	static void dialogClick(Dialog dialog, String id) {
		View button = dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
		// performClick also works on a hidden view, so visibility is asserted first.
		assertTrue(id + " shown", button.getVisibility() == View.VISIBLE);
		button.performClick();
	}

	static String string(Activity activity, String name) {
		return ResourceUtil.getString(activity, name);
	}

	private AccountSteps() {
	}
}
