/*
 * Confirm handler for a name-auth dialog; confirming calls finishAuthFlow, the same as
 * NameAuthDoneListener.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.view.MessageDialog;

class NameAuthRetryListener implements MessageDialog.DialogListener {

	final NameAuthActivity activity;

	NameAuthRetryListener(NameAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.finishAuthFlow();
	}

}
