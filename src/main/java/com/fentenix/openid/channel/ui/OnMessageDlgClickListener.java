/*
 * Callback run after the message dialog's left button has dismissed it.
 */
package com.fentenix.openid.channel.ui;

/**
 * 消息对话框左侧（确认）按钮的点击回调。
 */
public interface OnMessageDlgClickListener {

	void onClick();
}
