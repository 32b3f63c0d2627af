/*
 * Enables submit only when the account has at least four characters, the code has exactly six and
 * a code was sent, each length measured after trimming and removing spaces.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

class FindPasswordInputWatcher implements ConfirmCallbacks.OnConfirmListener {

	final FindPasswordActivity activity;

	FindPasswordInputWatcher(FindPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		int accountlen = activity.usernameEdit.getText().toString().trim()
				.replace(" ", "").length();
		int verifyCodeLen = activity.verifyCodeEdit.getText().toString().trim()
				.replace(" ", "").length();
		// For example, account abcd with code 12345 fails on the code length, while 123456 passes
		// only if codeSent is true.
		if (accountlen >= 4 && verifyCodeLen == 6 && activity.codeSent) {
			activity.submitBtn.setEnabled(true);
		} else {
			activity.submitBtn.setEnabled(false);
		}
	}

}
