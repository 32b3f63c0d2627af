/*
 * Rechecks the register button whenever the name input changes, and keeps no state of its own.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

class RegisterNameWatcher implements ConfirmCallbacks.OnConfirmListener {

	final RegisterActivity activity;

	RegisterNameWatcher(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.updateRegisterButton();
	}

}
