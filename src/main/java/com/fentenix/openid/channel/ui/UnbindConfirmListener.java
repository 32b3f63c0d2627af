/*
 * Confirm handler on the settings screen. It opens the phone-unbind screen, finishes settings and
 * reports stats event 100037 with no extra data.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;

import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.view.MessageDialog;

class UnbindConfirmListener implements MessageDialog.DialogListener {

	final SettingCenterActivity activity;

	UnbindConfirmListener(SettingCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		Intent intent = new Intent(activity, UnbindPhoneActivity.class);
		activity.startActivity(intent);
		activity.finish();
		OpenIdStats.reportEvent("100037", null);
	}

}
