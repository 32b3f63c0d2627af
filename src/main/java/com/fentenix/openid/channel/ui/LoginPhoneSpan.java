/*
 * Clickable, underlined phone number on the login screen, drawn in the text-button colour. A tap
 * opens the dialer with the number filled in.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentenix.openid.channel.util.ResourceUtil;

class LoginPhoneSpan extends ClickableSpan {

	String phone;

	final LoginActivity activity;

	LoginPhoneSpan(LoginActivity activity, String phone) {
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(activity.getResources().getColor(
				ResourceUtil.getColorId(activity,"ipay_openid_textbtn_normal_color")));
		ds.setUnderlineText(true);
	}

	@Override
	public void onClick(View v) {
		// Any exception while starting the dialer, for example when no app handles ACTION_DIAL, is
		// printed and otherwise ignored.
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
