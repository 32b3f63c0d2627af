/*
 * Checks that the SDK's settings screens change the login name and the password under Robolectric.
 * Each test starts from a one-click user who has just logged in through the host MainActivity,
 * opens settings through AccountSteps and fills the change screen's fields. refusedOnScreen proves
 * that bad input is stopped on the screen before a valid submit opens LoginActivity. After success
 * the tests read the saved account list, the current account and the last-user preference from
 * OpenIdSdk to see what was cleared.
 */
package com.fentenix.openid.channel.ui;

import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static com.fentenix.openid.channel.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.cytalin.yyxy.guanfang.MainActivity;
import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.util.PreferenceStore;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Changing the login name and the password from settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {
	/**
	 * Results are ignored here, because both tests check their outcome through OpenIdSdk state and
	 * the screens.
	 */
	private final LoginResultCallback callback = (code, json) -> { };

	/**
	 * Runs before each test, so the stub servers are up and the application has the key from
	 * StubServers.usePublicKey before any request is made.
	 */
	@Before
	public void stubs() throws Exception {
		StubServers.start();
		StubServers.usePublicKey(RuntimeEnvironment.getApplication());
	}

	/** The same name is refused without a request; a new one drops the old account and returns to login. */
	@Test
	public void changeLoginNameDropsOldAccountAndReturnsToLogin() {
		MainActivity main = loggedIn();
		AccountBean account = OpenIdSdk.getInstance().getCurrentAccount();
		// The test expects an account made by the one-click path to carry register type 2 before
		// it uses the name-change menu.
		assertEquals(2, account.getRegType());
		SettingCenterActivity settings = settings(main, callback);
		menu(settings, "ipay_openid_modify_username");
		ModifyUserNameActivity modify = (ModifyUserNameActivity) next(settings, ModifyUserNameActivity.class);

		// The password is filled, so the only fault left is the name equal to the old one, and the
		// refusal below must come from that check.
		modify.passwordInput.setText("secret1");
		modify.newNameInput.setText(account.getloginName());
		refusedOnScreen(modify, "ipay_openid_new_username_same_with_old");
		// A refused name is also wiped from the field, not just reported.
		assertEquals("", modify.newNameInput.getText().toString());

		// phone("nm") gives 11 characters, the two letters plus nine random digits, so each run
		// submits a fresh name.
		modify.newNameInput.setText(phone("nm"));
		click(modify, "submit_btn");
		LoginActivity login = (LoginActivity) next(modify, LoginActivity.class);
		// Every remaining saved account must have a user id different from the old one, which
		// shows the old entry was removed and not kept beside the new name.
		for (AccountBean saved : OpenIdSdk.getInstance().loadAccountList())
			assertTrue(saved.getUserID() != account.getUserID());
		assertEquals("", login.usernameEditText.getText().toString());
		assertNull(OpenIdSdk.getInstance().getCurrentAccount());
		// With a null default, a null result means the last-user entry was removed from the
		// preferences.
		assertNull(new PreferenceStore(main).getString(OpenIdSdk.LAST_USER_KEY, null));
	}

	/** Mismatch and "same as old" are refused on the screen; success clears the remembered password. */
	@Test
	public void changePasswordRefusesMismatchAndSameThenClearsRememberedPassword() {
		MainActivity main = loggedIn();
		String name = OpenIdSdk.getInstance().getCurrentAccount().getloginName();
		// A password must be saved before the change, so that the null read later shows the change
		// cleared it.
		assertNotNull(OpenIdSdk.getInstance().loadAccountList().get(0).getPassWord());
		SettingCenterActivity settings = settings(main, callback);
		menu(settings, "ipay_openid_modify_password");
		ModifyPasswordActivity modify = (ModifyPasswordActivity) next(settings, ModifyPasswordActivity.class);

		modify.oldPasswordEditText.setText("oldpass1");
		modify.newPasswordEditText.setText("newpass1");
		modify.confirmPasswordEditText.setText("newpass2");
		// The confirmation differs from the new password, so only the confirmation field is
		// emptied and the new password stays typed.
		refusedOnScreen(modify, "ipay_openid_certain_password_error");
		assertEquals("", modify.confirmPasswordEditText.getText().toString());
		assertEquals("newpass1", modify.newPasswordEditText.getText().toString());

		// The new password now equals the old one; this refusal empties the new-password field
		// instead.
		modify.newPasswordEditText.setText("oldpass1");
		modify.confirmPasswordEditText.setText("oldpass1");
		refusedOnScreen(modify, "ipay_openid_new_password_same_old");
		assertEquals("", modify.newPasswordEditText.getText().toString());

		modify.newPasswordEditText.setText("newpass1");
		modify.confirmPasswordEditText.setText("newpass1");
		click(modify, "submit_btn");
		LoginActivity login = (LoginActivity) next(modify, LoginActivity.class);
		List<AccountBean> saved = OpenIdSdk.getInstance().loadAccountList();
		assertEquals(name, saved.get(0).getloginName());
		// The name survives in the saved list but its remembered password is gone, so the login
		// screen below is prefilled with the name and an empty password.
		assertNull(saved.get(0).getPassWord());
		assertEquals(name, login.usernameEditText.getText().toString());
		assertEquals("", login.passwordEditText.getText().toString());
		assertNull(OpenIdSdk.getInstance().getCurrentAccount());
	}

	/**
	 * Skips phone binding with cancel_bind_btn, then waits until the host's result text starts
	 * with "0 ", the prefix of a successful login result there.
	 */
	private static MainActivity loggedIn() {
		MainActivity main = host();
		click(oneClickUser((LoginActivity) next(main, LoginActivity.class)), "cancel_bind_btn");
		awaitLoginResult(main);
		return main;
	}

	/**
	 * The dialog seen before the click is kept, so the assertSame check proves that the refused
	 * submit opened no new dialog. Idling the main looper runs posted work, so the toast exists
	 * before it is read. No activity may be started.
	 */
	private static void refusedOnScreen(Activity screen, String toast) {
		Dialog before = ShadowDialog.getLatestDialog();
		click(screen, "submit_btn");
		ShadowLooper.idleMainLooper();
		assertEquals(string(screen, toast), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
