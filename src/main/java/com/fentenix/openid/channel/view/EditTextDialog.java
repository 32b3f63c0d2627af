/*
 * Inflates a titled input row and configures it from an AccountInfo, then keeps the clear or help
 * icon in step with the text through setInputState. Every edit runs the icon update and then
 * notifyInputChanged. That method picks the listener callback by type, and subclasses override it
 * to add their own listener types. The icon's tag tells the click handler whether a tap clears the
 * input.
 */
package com.fentenix.openid.channel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.account.AccountInfo;
import com.fentenix.openid.channel.ui.OnInputBoxListener;
import com.fentenix.openid.channel.util.ConfirmCallbacks;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 一行带标题的输入框，由 AccountInfo 配置：userName 为标题，lastLoginName 为提示，
 * phoneNumber 为帮助按钮文字，locked 为是否显示帮助按钮，loginType 为 0 时输入为空显示帮助图标，
 * rememberMe 为 false 时只读。
 * 清除图标的 tag：1 表示清除输入，0 表示帮助（没收到验证码）。
 */
public class EditTextDialog extends LinearLayout {

	protected final AccountInfo info;
	/** OnInputBoxListener、ConfirmCallbacks.OnConfirmListener 或子类的监听，可为 null */
	protected final Object listener;

	private final TextView tvMasterTitle;
	private final EditText editInput;
	private final TextView helpTextBtn;
	private final ImageView imageClear;
	private final TextView tvTip;

	public EditTextDialog(Context context, AccountInfo info, Object listener) {
		this(context, info, listener, true, false);
	}

	/** password 为 true 时按密码输入；须在加监听前设置，否则设置时会触发一次输入回调 */
	protected EditTextDialog(Context context, AccountInfo info, Object listener,
			boolean editable, boolean password) {
		super(context);
		// A null info becomes a fresh AccountInfo, so later reads of info never see null.
		this.info = info == null ? new AccountInfo() : info;
		this.listener = listener;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(
				ResourceUtil.getLayout(context, "ipay_openid_common_collect_layout"),
				this, true);
		tvMasterTitle = (TextView) findViewById(ResourceUtil.getId(context, "tv_master_title"));
		editInput = (EditText) findViewById(ResourceUtil.getId(context, "edit"));
		helpTextBtn = (TextView) findViewById(ResourceUtil.getId(context, "help_text_btn"));
		imageClear = (ImageView) findViewById(ResourceUtil.getId(context, "clear"));
		tvTip = (TextView) findViewById(ResourceUtil.getId(context, "tv_tip_value"));

		tvMasterTitle.setText(this.info.getUserName());
		editInput.setHint(this.info.getLastLoginName());
		// Input is enabled only when the caller allows editing and the row's rememberMe flag is
		// set.
		editInput.setEnabled(editable && this.info.isRememberMe());
		if (password)
			editInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		helpTextBtn.setText(this.info.getPhoneNumber());
		helpTextBtn.setVisibility(this.info.isLocked() ? VISIBLE : GONE);
		// 不可用时（如倒计时、号码未填）显示灰色
		helpTextBtn.setTextColor(new ColorStateList(
				new int[][] { { -android.R.attr.state_enabled }, {} },
				new int[] { 0xffbbbbbb, 0xff2b8cf0 }));

		// 调用方可另设点击监听替换此处理
		imageClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An OnInputBoxListener gets the click first; returning true skips the default
				// handling.
				if (EditTextDialog.this.listener instanceof OnInputBoxListener
						&& ((OnInputBoxListener) EditTextDialog.this.listener).onAccountDlgClick(v))
					return;
				// Only the clear tag 1 empties the input, and a help tap with tag 0 does nothing
				// here; calling equals on the constant copes with a null tag.
				if (Integer.valueOf(1).equals(v.getTag()))
					editInput.setText("");
			}
		});
		// Sets the initial icon before the watcher exists, so construction reports no input
		// change.
		setInputState(0);

		// Attached last so that no text change made during setup reaches notifyInputChanged.
		editInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText from the clear icon, which switches
				// the icon back to its empty state and notifies the listener.
				setInputState(TextUtils.isEmpty(s) ? 0 : 1);
				notifyInputChanged(s);
			}
		});
	}

	/** 把输入变化告诉调用方的监听 */
	protected void notifyInputChanged(CharSequence s) {
		// A listener of any other type, or null, is ignored here.
		if (listener instanceof OnInputBoxListener) {
			((OnInputBoxListener) listener).onInputChanged(editInput);
		} else if (listener instanceof ConfirmCallbacks.OnConfirmListener) {
			((ConfirmCallbacks.OnConfirmListener) listener).onInputChanged();
		}
	}

	/**
	 * 1 有输入：显示清除图标（tag 1）；0 为空：loginType 为 0 的行显示帮助图标（tag 0），其余隐藏。
	 */
	public void setInputState(int state) {
		Context context = getContext();
		// Traces: an enabled row with text shows the clear icon; a disabled row with text skips
		// both branches and hides the icon; an empty row with loginType 0 shows the help icon with
		// tag 0.
		if (state == 1 && editInput.isEnabled()) {
			imageClear.setTag(1);
			imageClear.setImageResource(ResourceUtil.getDrawableId(context,
					"ipay_openid_edittext_clear_normal"));
			imageClear.setVisibility(VISIBLE);
		} else if (state != 1 && info.getLoginType() == 0) {
			imageClear.setTag(0);
			imageClear.setImageResource(ResourceUtil.getDrawableId(context,
					"ipay_openid_edittext_tip_normal"));
			imageClear.setVisibility(VISIBLE);
		} else {
			imageClear.setTag(0);
			imageClear.setVisibility(GONE);
		}
	}

	/** 输入框下方的提示，空串隐藏 */
	public void setTipValue(String tip) {
		tvTip.setText(tip);
		// Null and empty both hide the tip.
		tvTip.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
	}

	/** 配置本行的 AccountInfo，realName 为当前输入 */
	public AccountInfo getCollectEntity() {
		// Writes the current text into the row's own AccountInfo and returns that same object, not
		// a copy.
		info.setRealName(editInput.getText().toString());
		return info;
	}

	public EditText getEditTextInput() {
		return editInput;
	}

	public TextView getTv_master_title() {
		return tvMasterTitle;
	}

	public TextView getHelpTextBtn() {
		return helpTextBtn;
	}

	public ImageView getImageViewClear() {
		return imageClear;
	}
}
