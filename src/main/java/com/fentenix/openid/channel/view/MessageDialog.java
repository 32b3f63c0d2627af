/*
 * Builds a message dialog from a layout found by name, setting the title, message, icon and button
 * texts in the constructor. The right button and its divider only appear through
 * setRightButtonText. That visibility is what onClick reads to tell a one-button dialog from a
 * two-button one.
 */
package com.fentenix.openid.channel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.openid.channel.ui.OnMessageDlgClickListener;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 提示对话框：标题（可无）、图标、消息，一个或两个按钮。
 * 一个按钮时左按钮为确认；两个按钮时左为取消、右为确认（DialogListener）。
 * 左按钮另可由 setOnDlgClickListener 指定动作。点击任一按钮都会关闭对话框。
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

	/** 确认按钮回调 */
	public interface DialogListener {
		void onConfirm();
	}

	private final ImageView iconView;
	private final TextView titleView;
	private final TextView messageView;
	private final TextView leftButton;
	private final TextView rightButton;
	private final View buttonLine;
	private final DialogListener dialogListener;
	private OnMessageDlgClickListener dlgClickListener;

	public MessageDialog(Context context, String title, String message) {
		this(context, title, message, null, null, null, null);
	}

	/** iconId 为图标的 drawable id，可为 null */
	public MessageDialog(Context context, String title, String message,
			String leftText, String rightText, Integer iconId,
			DialogListener listener) {
		super(context, context.getResources().getIdentifier(
				"ipay_dialog", "style", context.getPackageName()));
		this.dialogListener = listener;
		// The content view is set in the constructor so that every findViewById below finds its
		// view.
		setContentView(ResourceUtil.getLayout(context, "ipay_openid_common_dialog_layout"));
		setCanceledOnTouchOutside(false);
		iconView = (ImageView) findViewById(ResourceUtil.getId(context, "titleImg"));
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "dialog_msg_title"));
		messageView = (TextView) findViewById(ResourceUtil.getId(context, "dialog_msg"));
		leftButton = (TextView) findViewById(ResourceUtil.getId(context, "negative_btn"));
		rightButton = (TextView) findViewById(ResourceUtil.getId(context, "positive_btn"));
		buttonLine = findViewById(ResourceUtil.getId(context, "v_dialog_line_vertical"));

		titleView.setText(title);
		// A null title hides the title line; an empty one keeps it visible.
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		messageView.setText(message);
		// Without leftText, the left button gets the confirm string from resources.
		setLeftButtonText(leftText != null ? leftText
				: ResourceUtil.getString(context, "ipay_common_alert_dialog_ensure"));
		if (rightText != null)
			setRightButtonText(rightText);
		if (iconId != null)
			setIcon(iconId.intValue());
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	public TextView getMessageView() {
		return messageView;
	}

	/** 标题前的图标，0 表示不显示 */
	public void setIcon(int drawableId) {
		if (drawableId == 0) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(drawableId);
			iconView.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftButtonText(String text) {
		leftButton.setText(text);
	}

	/** 设置后显示第二个（右侧）按钮 */
	public void setRightButtonText(String text) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
		buttonLine.setVisibility(View.VISIBLE);
	}

	/** 左按钮的动作 */
	public void setOnDlgClickListener(OnMessageDlgClickListener listener) {
		this.dlgClickListener = listener;
	}

	@Override
	public void show() {
		// 消息可能在构造后被追加（getMessageView），显示前再判断
		messageView.setVisibility(TextUtils.isEmpty(messageView.getText())
				? View.GONE : View.VISIBLE);
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Dismissing comes first, so the callbacks run with this dialog already closed.
		dismiss();
		if (v == leftButton) {
			// Left button trace: a set dlgClickListener always wins; otherwise, with the right
			// button hidden, the left acts as confirm; with it visible, the left only closes the
			// dialog.
			if (dlgClickListener != null)
				dlgClickListener.onClick();
			else if (rightButton.getVisibility() != View.VISIBLE && dialogListener != null)
				dialogListener.onConfirm();
		} else if (v == rightButton) {
			if (dialogListener != null)
				dialogListener.onConfirm();
		}
	}
}
