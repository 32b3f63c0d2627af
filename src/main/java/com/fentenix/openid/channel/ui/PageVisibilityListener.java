/*
 * Each time the login page is shown, reports stats event 100011 with forceLogin, converted to
 * text, under OpenIsForceLogin. Hiding the page reports nothing.
 */
package com.fentenix.openid.channel.ui;

import java.util.HashMap;
import java.util.Map;

import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.channel.util.SessionManager;

class PageVisibilityListener implements SessionManager.StatsListener {

	final LoginActivity activity;

	PageVisibilityListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageShown() {
		Map<String, String> vidDict = new HashMap<String, String>();
		vidDict.put("OpenIsForceLogin", activity.forceLogin + "");
		OpenIdStats.reportEvent("100011", vidDict);
	}

	@Override
	public void onPageHidden() {

	}

}
