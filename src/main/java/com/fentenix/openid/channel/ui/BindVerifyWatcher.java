/*
 * On each edit, stores the code without spaces, sets the code view's input state to 0 when the
 * code is empty and 1 otherwise, and rechecks the submit button.
 */
package com.fentenix.openid.channel.ui;

import android.text.TextUtils;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

class BindVerifyWatcher implements ConfirmCallbacks.OnConfirmListener {

	final BindPhoneActivity activity;

	BindVerifyWatcher(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.verifyCode = activity.verifyCodeEdit.getText().toString()
				.trim().replaceAll(" ", "");
		// Whitespace-only input counts as empty because the spaces are stripped first.
		if (TextUtils.isEmpty(activity.verifyCode)) {
			activity.verifyCodeView.setInputState(0);
		} else {
			activity.verifyCodeView.setInputState(1);
		}
		activity.updateSubmitState();
	}

}
