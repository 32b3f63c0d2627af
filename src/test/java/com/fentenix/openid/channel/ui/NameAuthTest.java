/*
 * Drives the name-authentication screen under Robolectric, with StubServers started before each
 * test. The screen is reached through one-click registration followed by skipping the phone bind.
 * userWithAuthManner sets the auth mode the new account gets, registers it and returns the
 * NameAuthActivity that opens next. fill and field find inputs by each row's element Id, not by
 * view id, because the rows are built from the account's element list. The first test covers mode
 * 1, which ends in a reported login; the second covers mode 2, where back does not leave the
 * screen and bad input opens no dialog.
 */
package com.fentenix.openid.channel.ui;

import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static com.fentenix.openid.channel.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytalin.yyxy.guanfang.MainActivity;
import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.EditTextDialog;
import com.fentenix.openid.channel.view.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Name authentication after login, as the account's PickElementList asks. */
@RunWith(RobolectricTestRunner.class)
public class NameAuthTest {

	@Before
	public void stubs() throws Exception {
		StubServers.start();
		StubServers.usePublicKey(RuntimeEnvironment.getApplication());
	}

	/** Fields from PickElementList, type-4 code to the phone, success dialog, then login code 0. */
	@Test
	public void nameAuthAfterLoginReportsLoginAfterSuccessDialog() throws Exception {
		MainActivity main = host();
		NameAuthActivity auth = userWithAuthManner(main, 1);
		// In mode 1 the right button must be visible; the forced-mode test expects it to be gone.
		assertEquals(View.VISIBLE, auth.getRightButton().getVisibility());
		String phone = phone("135");
		fill(auth, "张三", "11010119900307123X", phone, null);
		// The code button must already be enabled once name, ID number and phone are filled,
		// before any SMS code is typed.
		assertTrue(auth.helpTextButton.isEnabled());
		auth.helpTextButton.performClick();
		// The code requested by the click above is fetched with sms and typed into the SmsNo row.
		field(auth, "SmsNo").setText(sms(phone, null));
		click(auth, "submitBtn");

		// The submit is answered asynchronously, so the test polls until a MessageDialog is the
		// latest dialog.
		StubServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals(string(auth, "ipay_openid_verify_success"), dialogText(success, "dialog_msg_title"));
		// This is checked before the dialog is closed: the login result may appear only after
		// negative_btn is clicked. After that the account's auth state is 1 and the screen is
		// finishing.
		assertFalse(result(main).startsWith("0 "));
		dialogClick(success, "negative_btn");
		assertTrue(result(main).startsWith("0 "));
		assertEquals(1, OpenIdSdk.getInstance().getCurrentAccount().getAuthState());
		assertTrue(auth.isFinishing());
	}

	/** Forced mode (AuthManner 2): back stays; empty and pattern-failing fields are refused; a failed submit shows the failure dialog. */
	@Test
	public void forcedAuthStaysRefusesBadFieldsAndShowsFailure() throws Exception {
		MainActivity main = host();
		NameAuthActivity auth = userWithAuthManner(main, 2);
		assertEquals(View.GONE, auth.getRightButton().getVisibility());
		// In forced mode, back must start an intent with the home category and leave the activity
		// running.
		auth.onBackPressed();
		Intent home = shadowOf(auth).getNextStartedActivity();
		assertTrue(home != null && home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(auth.isFinishing());

		// With every field still empty, submit must give the not-complete toast.
		click(auth, "submitBtn");
		assertEquals(string(auth, "halocash_submit_element_not_complete"), ShadowToast.getTextOfLatestToast());
		fill(auth, "张三", "11010119900307123X", phone("135"), "123456");
		// All fields are filled, but a 10-digit ID number fails the element pattern, so the toast
		// changes to the pattern error.
		field(auth, "IdCard").setText("1101011990");
		Dialog before = ShadowDialog.getLatestDialog();
		click(auth, "submitBtn");
		assertEquals(string(auth, "halocash_str_regular_error"), ShadowToast.getTextOfLatestToast());
		// The same dialog must still be the latest one, which shows the refused submit opened no
		// dialog.
		assertSame(before, ShadowDialog.getLatestDialog());

		field(auth, "IdCard").setText("11010119900307123X");
		// With no active network, a submit with valid fields must fail. The failure dialog's
		// message must mention the network, the auth state must stay 0, and no login code 0 may be
		// reported.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		click(auth, "submitBtn");
		StubServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		Dialog failure = ShadowDialog.getLatestDialog();
		assertEquals(string(auth, "ipay_openid_verify_fail"), dialogText(failure, "dialog_msg_title"));
		assertTrue(dialogText(failure, "dialog_msg").contains("网络"));
		assertEquals(0, OpenIdSdk.getInstance().getCurrentAccount().getAuthState());
		assertFalse(result(main).startsWith("0 "));
	}

	/**
	 * The mode is posted before the one-click register so the new account carries it. The finally
	 * block posts 0 even if the click or next throws, so accounts registered later start from mode
	 * 0.
	 */
	private static NameAuthActivity userWithAuthManner(MainActivity main, int manner) throws Exception {
		LoginActivity login = (LoginActivity) next(main, LoginActivity.class);
		OneRegisterActivity one;
		StubServers.http("POST", StubServers.ACCOUNT_PORT, "/admin/authManner?value=" + manner);
		try {
			click(login, "register_oneclick");
			one = (OneRegisterActivity) next(login, OneRegisterActivity.class);
		} finally {
			StubServers.http("POST", StubServers.ACCOUNT_PORT, "/admin/authManner?value=0");
		}
		BindPhoneActivity bind = oneClickConfirm(one);
		// Cancelling the bind screen is expected to open NameAuthActivity for these modes.
		click(bind, "cancel_bind_btn");
		return (NameAuthActivity) next(bind, NameAuthActivity.class);
	}

	private static void fill(NameAuthActivity auth, String name, String idCard, String phone, String sms) {
		field(auth, "RealName").setText(name);
		field(auth, "IdCard").setText(idCard);
		field(auth, "Phone").setText(phone);
		// A null sms leaves SmsNo untouched, so the first test can request the code after the
		// phone is filled.
		if (sms != null)
			field(auth, "SmsNo").setText(sms);
	}

	/**
	 * Each row's getCollectEntity().getIdCard() is compared with id, for example "Phone". Every
	 * child of verify_input_layout is cast to EditTextDialog.
	 */
	private static EditText field(NameAuthActivity auth, String id) {
		LinearLayout rows = (LinearLayout) auth.findViewById(ResourceUtil.getId(auth, "verify_input_layout"));
		for (int i = 0; i < rows.getChildCount(); i++) {
			EditTextDialog row = (EditTextDialog) rows.getChildAt(i);
			if (id.equals(row.getCollectEntity().getIdCard()))
				return row.getEditTextInput();
		}
		// When no row matches, the AssertionError names the id, so a missing element fails the
		// test plainly.
		throw new AssertionError("no field " + id);
	}
}
