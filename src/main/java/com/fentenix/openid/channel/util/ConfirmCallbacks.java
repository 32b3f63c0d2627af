/*
 * Holds the no-argument change listener that EditTextDialog notifies on every edit.
 */
package com.fentenix.openid.channel.util;

/**
 * 输入框回调。
 */
public class ConfirmCallbacks {

	/** 输入内容每次变化时回调 */
	public interface OnConfirmListener {
		void onInputChanged();
	}
}
