/*
 * Handles a pick from the saved-accounts dropdown on the login screen: it passes the row index to
 * selectAccount, then dismisses the popup if it is still showing.
 */
package com.fentenix.openid.channel.ui;

import android.view.View;
import android.widget.AdapterView;

class LoginAccountItemClickListener implements AdapterView.OnItemClickListener {

	final LoginActivity activity;

	LoginAccountItemClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.selectAccount(position);
		if (activity.accountPopupWindow != null
				&& activity.accountPopupWindow.isShowing()) {
			activity.accountPopupWindow.dismiss();
		}
	}

}
