/*
 * Whenever the account dropdown popup closes, by any means, the login screen is told to reset its
 * dropdown.
 */
package com.fentenix.openid.channel.ui;

import android.widget.PopupWindow;

class LoginPopupDismissListener implements PopupWindow.OnDismissListener {

	final LoginActivity activity;

	LoginPopupDismissListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.resetAccountDropdown();
	}

}
