/*
 * Reacts to edits of the phone field on the bind screen. It stores the number without spaces and
 * cancels a sent code if the number changed afterwards. It then enables the get-code button only
 * for an 11-character number.
 */
package com.fentenix.openid.channel.ui;

import android.widget.Toast;

import com.fentenix.openid.channel.util.ConfirmCallbacks;
import com.fentenix.openid.channel.util.ResourceUtil;

class BindPhoneWatcher implements ConfirmCallbacks.OnConfirmListener {

	final BindPhoneActivity activity;

	BindPhoneWatcher(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.phone = activity.phoneEdit.getText().toString().trim()
				.replace(" ", "");
		// A button label other than the get-code text means the countdown is running; together
		// with codeRequested this means a code went to the previous number, so the timer, code
		// field and submit button are reset.
		if (!activity.getCodeBtn.getText().equals(
				ResourceUtil.getString(activity, "ipay_openid_get_verifycode"))
				&& activity.codeRequested) {
			Toast.makeText(activity,
					ResourceUtil
							.getString(activity, "ipay_openid_bind_phone_changed"),
							Toast.LENGTH_SHORT).show();
			activity.codeRequested = false;
			if (activity.countDown != null) {
				activity.countDown.resetTimer();
			}
			activity.verifyCodeEdit.setText("");
			activity.submitBtn.setEnabled(false);
		}
		// Eleven characters not starting with 0 pass: 13800000000 passes, while 01234567890 and
		// 1380000000 fail.
		if (activity.phone.length() == 11 && activity.phone.charAt(0) != '0') {
			activity.getCodeBtn.setEnabled(true);
		} else {
			activity.getCodeBtn.setEnabled(false);
		}
		activity.updateSubmitState();
	}

}
