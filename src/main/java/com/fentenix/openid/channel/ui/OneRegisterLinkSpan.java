/*
 * Underlined link on the one-step register screen, coloured with the link text colour. A tap
 * starts CommonWebActivity with the agreement URL from NetworkConfig under the key extra and 0
 * under title.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentenix.openid.channel.network.NetworkConfig;
import com.fentenix.openid.channel.util.ResourceUtil;

class OneRegisterLinkSpan extends ClickableSpan {

	final OneRegisterActivity activity;

	OneRegisterLinkSpan(OneRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(ResourceUtil.getColor(activity, "ipay_openid_link_text_color"));
		ds.setUnderlineText(true);
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		intent.putExtra("key", NetworkConfig.getInstance().getAgreementUrl());
		// The title extra is put as the int 0, not as a string.
		intent.putExtra("title", 0);
		intent.setClass(activity, CommonWebActivity.class);
		activity.startActivity(intent);
	}

}
