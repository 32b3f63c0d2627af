package com.fentenix.openid.channel.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links of the agreement page inside the SDK's web screen.
 */
class CommonWebViewClient extends WebViewClient {

	final CommonWebActivity activity;

	CommonWebViewClient(CommonWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.loadUrl(url);
		// Returning true marks the load as handled, so every link goes through activity.loadUrl.
		return true;
	}
}
