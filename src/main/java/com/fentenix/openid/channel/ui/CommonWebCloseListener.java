/*
 * Click handler that closes the common web screen by finishing its activity.
 */
package com.fentenix.openid.channel.ui;

import android.view.View;

class CommonWebCloseListener implements View.OnClickListener {

	final CommonWebActivity activity;

	CommonWebCloseListener(CommonWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
