/*
 * Covers the SDK's phone features end to end under Robolectric: binding after login and from
 * settings, finding a password through the bound phone, and unbinding. Each test gets a logged-in
 * account through the host activity and one-click registration, then drives the activities by
 * their fields and ids, with StubServers supplying the SMS codes. Results reported to the host are
 * awaited through the AccountSteps helpers. Results passed to callback, by the settings screens
 * and by the exit and login calls, are collected in codes. forgetPassword logs out and back in to
 * reach the find-password screen with the name prefilled.
 */
package com.fentenix.openid.channel.ui;

import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static com.fentenix.openid.channel.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalin.yyxy.guanfang.MainActivity;
import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.EditTextDialog;
import com.fentenix.openid.channel.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Binding, finding the password by the bound phone, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFlowTest {
	/**
	 * Every code given to callback is appended here in arrival order; the bind-from-settings test
	 * waits for codes.contains(0).
	 */
	private final List<Integer> codes = new ArrayList<>();
	private final LoginResultCallback callback = (code, json) -> codes.add(code);

	@Before
	public void stubs() throws Exception {
		StubServers.start();
		StubServers.usePublicKey(RuntimeEnvironment.getApplication());
	}

	/** After login an 11-digit phone gets a type-1 code; submit stores the mobile and reports code 0. */
	@Test
	public void bindAfterLoginStoresMobileAndReportsLogin() {
		MainActivity main = host();
		BindPhoneActivity bind = oneClickUser((LoginActivity) next(main, LoginActivity.class));
		String phone = phone("139");
		// Ten digits, one short of a full number, so the code button must stay disabled until bind
		// types the whole number.
		bind.phoneEdit.setText(phone.substring(0, 10));
		assertFalse(bind.getCodeBtn.isEnabled());
		bind(bind, phone);
		awaitLoginResult(main);
		assertEquals(phone, OpenIdSdk.getInstance().getCurrentAccount().getMobile());
	}

	/** "don't remind" + "bind later" skips the screen at the next login; binding from settings needs the password. */
	@Test
	public void skippedBindIsRememberedAndSettingsBindAsksPassword() {
		MainActivity first = host();
		BindPhoneActivity bind = oneClickUser((LoginActivity) next(first, LoginActivity.class));
		// The checkbox is clicked before cancel on the same screen, so the choice is made before
		// the screen closes.
		click(bind, "not_remind_checkbox");
		click(bind, "cancel_bind_btn");
		awaitLoginResult(first);
		String name = OpenIdSdk.getInstance().getCurrentAccount().getloginName();

		MainActivity again = host();
		awaitLoginResult(again);
		// The second login must start no activity, meaning the bind screen is skipped, and its
		// result must carry the same login name.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(result(again).contains(name));

		SettingCenterActivity settings = settings(again, callback);
		menu(settings, "ipay_openid_bind_phone");
		BindPhoneActivity fromSettings = (BindPhoneActivity) next(settings, BindPhoneActivity.class);
		LinearLayout rows = (LinearLayout) fromSettings.findViewById(ResourceUtil.getId(fromSettings, "input_layout"));
		// The first row of the bind screen opened from settings is expected to hold the login
		// name.
		assertEquals(name, ((EditTextDialog) rows.getChildAt(0)).getEditTextInput().getText().toString());
		String phone = phone("137");
		fromSettings.phoneEdit.setText(phone);
		fromSettings.getCodeBtn.performClick();
		fromSettings.verifyCodeEdit.setText(sms(phone, null));
		// With phone and code filled but no password, submit must stay disabled; typing the
		// password lets the click below go through.
		assertFalse(fromSettings.submitBtn.isEnabled());
		fromSettings.passwordEdit.setText("secret1");
		click(fromSettings, "submit_btn");
		StubServers.waitFor(() -> codes.contains(0));
		assertEquals(phone, OpenIdSdk.getInstance().getCurrentAccount().getMobile());
	}

	/** Name, type-3 code to the masked bound phone, code, then a new password and back to login. */
	@Test
	public void findPasswordByBoundPhoneSetsNewPassword() {
		MainActivity main = host();
		// phone("1381381") fixes the first seven digits. For a number such as 13813815678, the tip
		// checked below is the has-bind-phone text followed by "138****5678", with the last four
		// digits taken by phone.substring(7).
		String phone = phone("1381381");
		bind(oneClickUser((LoginActivity) next(main, LoginActivity.class)), phone);
		awaitLoginResult(main);
		FindPasswordActivity find = forgetPassword(main);

		find.getCodeBtn.performClick();
		TextView tip = (TextView) find.usernameView.findViewById(ResourceUtil.getId(find, "tv_tip_value"));
		// The tip appears only after the code request returns, so its visibility is polled.
		StubServers.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(string(find, "ipay_openid_has_bind_phone") + "138****" + phone.substring(7), tip.getText().toString());
		find.verifyCodeEdit.setText(sms(phone, null));
		click(find, "submit_btn");

		ModifyPasswordActivity modify = (ModifyPasswordActivity) next(find, ModifyPasswordActivity.class);
		// Reached from find-password, the modify screen has no old-password field, so only the new
		// and confirm fields are set.
		assertNull(modify.oldPasswordEditText);
		modify.newPasswordEditText.setText("newpass1");
		modify.confirmPasswordEditText.setText("newpass1");
		click(modify, "submit_btn");
		next(modify, LoginActivity.class);
	}

	/** An account without a phone gets 214 and the service-number dialog (its number taps safely without a dialer); the code cannot be submitted. */
	@Test
	public void findPasswordWithoutPhoneShowsServiceNumber() {
		MainActivity main = host();
		// Cancelling the bind leaves the account with no phone, which is what makes the code
		// request below fail.
		click(oneClickUser((LoginActivity) next(main, LoginActivity.class)), "cancel_bind_btn");
		awaitLoginResult(main);
		FindPasswordActivity find = forgetPassword(main);

		find.getCodeBtn.performClick();
		StubServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = dialogText(dialog, "dialog_msg");
		// The message must contain the service number and end with the server_phone_number string
		// resource.
		assertTrue(message, message.contains("400-000-0000") && message.endsWith(string(find, "ipay_openid_server_phone_number")));
		TextView shown = (TextView) dialog.findViewById(ResourceUtil.getId(find, "dialog_msg"));
		// With checkActivities(true), Robolectric throws ActivityNotFoundException from
		// startActivity when no activity resolves the intent. Clicking the number's span therefore
		// runs the no-dialer case, and the dialog must stay shown.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no dialer on this device
		((Spanned) shown.getText()).getSpans(0, shown.length(), FindPasswordPhoneSpan.class)[0].onClick(shown);
		assertTrue(dialog.isShowing());
		// After the failed request the code button is enabled again, yet a typed 6-digit code
		// still cannot be submitted.
		assertTrue(find.getCodeBtn.isEnabled());
		find.verifyCodeEdit.setText("123456");
		assertFalse(find.submitBtn.isEnabled());
	}

	/** Confirm dialog, type-2 code to the bound mobile, submit; the mobile is cleared. */
	@Test
	public void unbindFromSettingsClearsMobile() {
		MainActivity main = host();
		String phone = phone("136");
		bind(oneClickUser((LoginActivity) next(main, LoginActivity.class)), phone);
		awaitLoginResult(main);
		// The code sent while binding is kept and handed to sms when fetching the unbind code
		// below.
		String bindCode = lastSms(phone);

		SettingCenterActivity settings = settings(main, callback);
		menu(settings, "ipay_openid_unbind_phone");
		// Choosing unbind first shows a confirm dialog; its positive button leads to
		// UnbindPhoneActivity.
		dialogClick(ShadowDialog.getLatestDialog(), "positive_btn");
		UnbindPhoneActivity unbind = (UnbindPhoneActivity) next(settings, UnbindPhoneActivity.class);
		LinearLayout rows = (LinearLayout) unbind.findViewById(ResourceUtil.getId(unbind, "login_input_layout"));
		EditText shown = ((EditTextDialog) rows.getChildAt(0)).getEditTextInput();
		// The first row shows the bound number masked, for example 13612345678 as "136****5678".
		assertEquals("136****" + phone.substring(7), shown.getText().toString());

		((EditTextDialog) rows.getChildAt(1)).getHelpTextBtn().performClick();
		// The second row's help button, clicked just above, requests the code that is typed here.
		unbind.codeEditText.setText(sms(phone, bindCode));
		click(unbind, "submit_btn");
		SettingCenterActivity after = (SettingCenterActivity) next(unbind, SettingCenterActivity.class);
		assertNull(OpenIdSdk.getInstance().getCurrentAccount().getMobile());
		// After the unbind, settings must come back offering to bind a phone again.
		assertTrue(hasMenu(after, "ipay_openid_bind_phone"));
	}

	/**
	 * The login name is saved before exitOpenId, because the login screen reopened by loginOpenId
	 * must be prefilled with it. The find-password screen opened from there must carry the same
	 * name.
	 */
	private FindPasswordActivity forgetPassword(MainActivity main) {
		String name = OpenIdSdk.getInstance().getCurrentAccount().getloginName();
		IpayOpenidApi.getInstance().exitOpenId(callback);
		IpayOpenidApi.getInstance().loginOpenId(main, false, callback);
		LoginActivity login = (LoginActivity) next(main, LoginActivity.class);
		assertEquals(name, login.usernameEditText.getText().toString());
		click(login, "forget_password");
		FindPasswordActivity find = (FindPasswordActivity) next(login, FindPasswordActivity.class);
		assertEquals(name, find.usernameEdit.getText().toString());
		return find;
	}
}
