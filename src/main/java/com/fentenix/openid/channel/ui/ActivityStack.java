/*
 * Process-wide registry of the activities that screens push onto it. finishAll finishes each of
 * them, then re-applies the floating-button visibility from the SDK's stored flag; remove takes an
 * activity out by class.
 */
package com.fentenix.openid.channel.ui;

import android.app.Activity;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.OpenIdSdk;

import java.util.ArrayList;

public class ActivityStack {
	private static ActivityStack instance;
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private ArrayList<Activity> otherActivities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void push(Activity activity) {
		activities.add(activity);
	}

	public void finishAll() {
		// finishAll does not clear the list, so finished activities stay in it until remove is
		// called for them.
		for (Activity activity : activities) {
			if (activity != null)
				activity.finish();
		}
		IpayOpenidApi.getInstance().isShowFloatBtn(OpenIdSdk.getInstance().isFloatShown());
	}

	/**
	 * remove activity
	 * 
	 * @param e
	 */
	public void remove(Activity e) {
		if (e == null) {
			return;
		}
		for (Activity activity : this.activities) {
			// Matching is by class name, so the first registered activity of e's class is removed,
			// which may be a different instance. The break exits the loop right after the removal,
			// so the iterator is never advanced over the changed list.
			if (activity.getClass().getName().equals(e.getClass().getName())) {
				this.activities.remove(activity);
				break;
			}
		}
	}

}
