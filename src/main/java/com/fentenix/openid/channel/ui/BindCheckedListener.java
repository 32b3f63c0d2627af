/*
 * Saves the checkbox state as a boolean in the bind screen's helper, keyed by the current
 * account's login name. Nothing is written while helper or account is null.
 */
package com.fentenix.openid.channel.ui;

import android.widget.CompoundButton;

class BindCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final BindPhoneActivity activity;

	BindCheckedListener(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both branches differ only in the stored value, so the saved flag always equals
		// isChecked.
		if (isChecked) {
			if (activity.helper != null && activity.account != null)
				activity.helper.putBoolean(activity.account.getloginName(), true);
		} else {
			if (activity.helper != null && activity.account != null)
				activity.helper.putBoolean(activity.account.getloginName(), false);
		}
	}

}
