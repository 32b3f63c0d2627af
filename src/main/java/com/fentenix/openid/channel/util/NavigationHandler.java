/*
 * Delivers height-change notifications for NavigationBarUtils on its handler thread: message 1
 * reads the owner's stored height and passes it to the owner's listener, if one is set.
 */
package com.fentenix.openid.channel.util;

import android.os.Handler;
import android.os.Message;

class NavigationHandler extends Handler {

	final NavigationBarUtils owner;

	NavigationHandler(NavigationBarUtils owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (owner.heightListener != null)
				owner.heightListener.onHeightChanged(owner.navigationBarHeight);
			break;
		}
	}
}
