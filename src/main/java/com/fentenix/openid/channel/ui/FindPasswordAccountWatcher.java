/*
 * Watches the account field of the password recovery screen and stores the account without spaces.
 * If the account changes after a code was sent, it shows a toast, stops the countdown and clears
 * the tip, the code field and the submit button. The get-code button is then enabled only for
 * accounts of four or more characters.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.util.ConfirmCallbacks;
import com.fentenix.openid.channel.util.ResourceUtil;

class FindPasswordAccountWatcher implements ConfirmCallbacks.OnConfirmListener {

	final FindPasswordActivity activity;

	FindPasswordAccountWatcher(FindPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		Context context = OpenIdSdk.getInstance().getAppContext();
		activity.account = activity.usernameEdit.getText().toString().trim()
				.replace(" ", "");
		// Strings and the toast use the SDK's app context; as on the bind screen, any label other
		// than the get-code text is taken to mean the countdown is running.
		if (!activity.getCodeBtn.getText().equals(
				ResourceUtil.getString(context, "ipay_openid_get_verifycode"))
				&& activity.codeSent) {
			Toast.makeText(context,
					ResourceUtil.getString(context, "ipay_openid_account_changed_hint"),
					Toast.LENGTH_SHORT).show();
			activity.codeSent = false;
			if (activity.countDown != null) {
				activity.countDown.resetTimer();
			}
			activity.usernameView.setTipValue("");
			activity.verifyCodeEdit.setText("");
			activity.submitBtn.setEnabled(false);
		}
		// The same four-character minimum is applied by FindPasswordInputWatcher before submit is
		// enabled.
		if (activity.account.length() >= 4) {
			activity.getCodeBtn.setEnabled(true);
		} else {
			activity.getCodeBtn.setEnabled(false);
		}
	}

}
