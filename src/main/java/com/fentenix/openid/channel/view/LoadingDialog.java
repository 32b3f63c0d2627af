/*
 * Shows an indeterminate loading dialog whose message comes from a string resource and is drawn in
 * a custom layout.
 */
package com.fentenix.openid.channel.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 请求进行中的加载框。
 */
public class LoadingDialog extends ProgressDialog {

	private final String message;

	public LoadingDialog(Context context) {
		// The theme is looked up by name in the app's package rather than through R.
		super(context, context.getResources().getIdentifier("custom_dialog",
				"style", context.getPackageName()));
		message = ResourceUtil.getString(context, "ipay_common_loading");
		setMessage(message);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default progress content with the custom layout, so the stored message is
		// set again on its own text view.
		setContentView(ResourceUtil.getLayout(getContext(), "ipay_openid_loading_dialog"));
		TextView messageView = (TextView) findViewById(ResourceUtil.getId(getContext(), "tv_msg"));
		messageView.setText(message);
	}
}
