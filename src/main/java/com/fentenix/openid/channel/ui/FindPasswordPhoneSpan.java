/*
 * Clickable phone number on the recovery screen, drawn in the text-button colour without an
 * underline. A tap opens the dialer with the number filled in.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentenix.openid.channel.util.ResourceUtil;

class FindPasswordPhoneSpan extends ClickableSpan {

	String phone;

	final FindPasswordActivity activity;

	FindPasswordPhoneSpan(FindPasswordActivity activity, String phone) {
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(activity.getResources().getColor(
				ResourceUtil.getColorId(activity, "ipay_openid_textbtn_normal_color")));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View v) {
		// ACTION_DIAL only opens the dialer with the number and places no call; any exception,
		// such as when no app handles the intent, is printed and the tap does nothing else.
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
