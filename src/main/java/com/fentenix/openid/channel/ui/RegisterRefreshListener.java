package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

/**
 * Re-evaluates the register button whenever input changes.
 */
class RegisterRefreshListener implements ConfirmCallbacks.OnConfirmListener {

	final RegisterActivity activity;

	RegisterRefreshListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.updateRegisterButton();
	}

}
