/*
 * Lets an input row report text changes and offer icon clicks to its owner first.
 */
package com.fentenix.openid.channel.ui;

import android.view.View;
import android.widget.EditText;

/**
 * 输入行回调：内容变化，以及清除/帮助图标的点击（返回 true 表示已处理）。
 */
public interface OnInputBoxListener {

	void onInputChanged(EditText input);

	boolean onAccountDlgClick(View v);
}
