/*
 * Stores the login name without spaces on each edit. While the username field has focus, the
 * password field is cleared, so a password typed for one name is not kept for another. The login
 * button is then rechecked.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.ConfirmCallbacks;

class LoginInputWatcher implements ConfirmCallbacks.OnConfirmListener {

	final LoginActivity activity;

	LoginInputWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputChanged() {
		activity.loginName = activity.usernameEditText.getText().toString()
				.trim().replace(" ", "");
		if (activity.usernameEditText.isFocused()) {
			activity.passwordEditText.setText("");
		}
		activity.updateLoginButton();
	}
}
