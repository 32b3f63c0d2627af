/*
 * Tracks whether a page session is running; start and stop only act on a change of state, so
 * repeated calls neither log again nor notify the listener twice.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;

/**
 * 页面会话：start 时通知页面展示，stop 时通知页面隐藏
 */
public class SessionManager {

	private final Context context;
	private StatsListener listener;
	private boolean started;

	public SessionManager(Context context) {
		this.context = context;
	}

	public void setListener(StatsListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (started)
			return;
		// A listener set after start does not get onPageShown for the session already begun.
		started = true;
		DebugLog.logInfo("SessionManager", "page shown: " + context.getClass().getSimpleName());
		if (listener != null)
			listener.onPageShown();
	}

	public void stop() {
		if (!started)
			return;
		started = false;
		if (listener != null)
			listener.onPageHidden();
	}

	public interface StatsListener {
		void onPageShown();

		void onPageHidden();
	}
}
