/*
 * Stores the entered code without spaces for the unbind request, and enables the unbind button
 * only when it has exactly six characters and a code was requested on this screen.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

class UnbindCodeListener implements ConfirmCallbacks.OnConfirmListener {

	final UnbindPhoneActivity activity;

	UnbindCodeListener(UnbindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.verifyCode = activity.codeEditText.getText().toString().trim()
				.replace(" ", "");
		if (activity.verifyCode.length() == 6 && activity.codeRequested) {
			activity.submitButton.setEnabled(true);
		} else {
			activity.submitButton.setEnabled(false);
		}
	}

}
