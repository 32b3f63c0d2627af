package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

/**
 * Same behaviour as RegisterRefreshListener: any input change rechecks the register button.
 */
class RegisterReloadListener implements ConfirmCallbacks.OnConfirmListener {

	final RegisterActivity activity;

	RegisterReloadListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.updateRegisterButton();
	}

}
