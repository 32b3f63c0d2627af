/*
 * Builds a password row on EditTextDialog with a fixed title and hint. It always passes password
 * mode, so the input type is set before the text watcher exists.
 */
package com.fentenix.openid.channel.view;

import android.content.Context;

import com.fentenix.openid.channel.account.AccountInfo;
import com.fentenix.openid.channel.ui.OnInputBoxListener;
import com.fentenix.openid.channel.util.ConfirmCallbacks;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 密码输入行，输入内容以密码方式显示。
 */
public class PasswordDialog extends EditTextDialog {

	/** 输入变化 */
	public interface OperationListener {
		void onTextChange(CharSequence s);
	}

	public PasswordDialog(Context context, OperationListener listener) {
		// The three typed constructors all allow editing and differ only in the listener type the
		// compiler picks.
		this(context, true, listener);
	}

	public PasswordDialog(Context context, ConfirmCallbacks.OnConfirmListener listener) {
		this(context, true, listener);
	}

	public PasswordDialog(Context context, OnInputBoxListener listener) {
		this(context, true, listener);
	}

	/** editable 为 false 时只显示密码 */
	public PasswordDialog(Context context, boolean editable, Object listener) {
		super(context, rowInfo(context), listener, editable, true);
	}

	@Override
	protected void notifyInputChanged(CharSequence s) {
		// An OperationListener receives the raw text; other listener types go to the base
		// dispatch.
		if (listener instanceof OperationListener)
			((OperationListener) listener).onTextChange(s);
		else
			super.notifyInputChanged(s);
	}

	private static AccountInfo rowInfo(Context context) {
		AccountInfo info = new AccountInfo();
		info.setUserName(ResourceUtil.getString(context, "ipay_password"));
		info.setLastLoginName(ResourceUtil.getString(context,
				"ipay_openid_password_input_hint"));
		return info;
	}
}
