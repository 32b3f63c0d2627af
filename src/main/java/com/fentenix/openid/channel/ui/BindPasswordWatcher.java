/*
 * On every edit, stores the password text with surrounding whitespace and all spaces removed, then
 * asks the bind screen to recompute its submit button.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

class BindPasswordWatcher implements ConfirmCallbacks.OnConfirmListener {

	final BindPhoneActivity activity;

	BindPasswordWatcher(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.password = activity.passwordEdit.getText().toString().trim()
				.replaceAll(" ", "");
		activity.updateSubmitState();
	}

}
