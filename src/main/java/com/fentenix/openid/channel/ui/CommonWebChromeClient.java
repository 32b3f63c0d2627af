/*
 * Chrome client for the common web screen; its progress callback only defers to the framework's
 * default handling.
 */
package com.fentenix.openid.channel.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class CommonWebChromeClient extends WebChromeClient {

	final CommonWebActivity activity;

	CommonWebChromeClient(CommonWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}
