/*
 * Confirm handler for a name-auth dialog; confirming ends the whole auth flow through
 * finishAuthFlow.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.view.MessageDialog;

class NameAuthDoneListener implements MessageDialog.DialogListener {

	final NameAuthActivity activity;

	NameAuthDoneListener(NameAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.finishAuthFlow();
	}

}
