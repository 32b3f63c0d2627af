package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

/**
 * Same behaviour as RegisterNameWatcher: any input change rechecks the register button.
 */
class RegisterPasswordWatcher implements ConfirmCallbacks.OnConfirmListener {

	final RegisterActivity activity;

	RegisterPasswordWatcher(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		// Runs on every text change, including setText from code.
		activity.updateRegisterButton();
	}

}
