/*
 * Underlined link on the register screen, coloured with the link text colour. A tap opens
 * CommonWebActivity on the agreement URL from NetworkConfig, passing the URL under key and the int
 * 0 under title.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentenix.openid.channel.network.NetworkConfig;
import com.fentenix.openid.channel.util.ResourceUtil;

class RegisterLinkSpan extends ClickableSpan {

	final RegisterActivity activity;

	RegisterLinkSpan(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(ResourceUtil.getColor(activity, "ipay_openid_link_text_color"));
		ds.setUnderlineText(true);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("key", NetworkConfig.getInstance().getAgreementUrl());
		intent.putExtra("title", 0);
		intent.setClass(activity, CommonWebActivity.class);
		activity.startActivity(intent);
	}

}
