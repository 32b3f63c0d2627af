/*
 * Builds the account row on EditTextDialog with a fixed title and hint. The listener's type
 * decides whether the help button is shown as the list button and which callback hears about
 * edits.
 */
package com.fentenix.openid.channel.view;

import android.content.Context;
import android.widget.TextView;

import com.fentenix.openid.channel.account.AccountInfo;
import com.fentenix.openid.channel.ui.OnInputBoxListener;
import com.fentenix.openid.channel.util.ConfirmCallbacks;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 账号输入行。带 ListButtonListener 时显示帐号列表按钮（点击监听由调用方设置）。
 */
public class AccountInputView extends EditTextDialog {

	/** 帐号列表按钮与输入变化 */
	public interface ListButtonListener {
		void listOnClick(AccountInputView v, TextView helpTextBtn);

		void watcherBetweenTextChanged(CharSequence s);
	}

	public AccountInputView(Context context, ListButtonListener listener) {
		super(context, rowInfo(context, true), listener, true, false);
	}

	public AccountInputView(Context context, ConfirmCallbacks.OnConfirmListener listener) {
		super(context, rowInfo(context, false), listener, true, false);
	}

	public AccountInputView(Context context, OnInputBoxListener listener) {
		super(context, rowInfo(context, false), listener, true, false);
	}

	/** editable 为 false 时只显示账号 */
	public AccountInputView(Context context, boolean editable, Object listener) {
		// The list button appears only when the listener is a ListButtonListener, because rowInfo
		// turns that into the locked flag.
		super(context, rowInfo(context, listener instanceof ListButtonListener),
				listener, editable, false);
	}

	public ListButtonListener getListButtonListener() {
		return listener instanceof ListButtonListener ? (ListButtonListener) listener : null;
	}

	@Override
	protected void notifyInputChanged(CharSequence s) {
		// A ListButtonListener receives the raw text; any other listener falls back to the base
		// dispatch by type.
		if (listener instanceof ListButtonListener)
			((ListButtonListener) listener).watcherBetweenTextChanged(s);
		else
			super.notifyInputChanged(s);
	}

	private static AccountInfo rowInfo(Context context, boolean withList) {
		AccountInfo info = new AccountInfo();
		info.setUserName(ResourceUtil.getString(context, "ipay_openid_master_title"));
		info.setLastLoginName(ResourceUtil.getString(context,
				"ipay_openid_username_input_hint"));
		// EditTextDialog shows the help button only for locked rows, which is how the list button
		// appears.
		info.setLocked(withList);
		return info;
	}
}
