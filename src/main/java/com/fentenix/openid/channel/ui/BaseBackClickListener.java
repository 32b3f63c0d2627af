/*
 * Click handler for a back button of the base activity; a tap ends the whole auth flow rather than
 * closing one screen.
 */
package com.fentenix.openid.channel.ui;

import android.view.View;

class BaseBackClickListener implements View.OnClickListener {

	final OpenIdBaseActivity activity;

	BaseBackClickListener(OpenIdBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishAuthFlow();
	}

}
