/*
 * Long-pressing a view on the base screen shows a dialog with the SDK version string. Returning
 * false marks the long click as not consumed, so other long-click handling still runs.
 */
package com.fentenix.openid.channel.ui;

import android.view.View;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.MessageDialog;

class VersionLongClickListener implements View.OnLongClickListener {

	final OpenIdBaseActivity activity;

	VersionLongClickListener(OpenIdBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		String versionInfo = ABSHeader.SdkVersion;
		MessageDialog msgDialog = new MessageDialog(activity, ResourceUtil.getString(activity,
				"ipay_openid_version"),versionInfo);
		msgDialog.show();
		return false;
	}

}
