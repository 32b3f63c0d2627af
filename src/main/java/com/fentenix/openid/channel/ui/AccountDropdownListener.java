package com.fentenix.openid.channel.ui;

import android.view.View;

/**
 * Click on the account list arrow: builds the popup on first use, then opens or closes it.
 */
class AccountDropdownListener implements View.OnClickListener {

	final LoginActivity activity;

	AccountDropdownListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The popup is built once, on the first click.
		if (activity.accountPopupWindow == null) {
			activity.initAccountPopup();
		}
		// accountInputView must have been built with a ListButtonListener.
		activity.accountInputView.getListButtonListener().listOnClick(activity.accountInputView,
				activity.helpTextBtn);
	}
}
