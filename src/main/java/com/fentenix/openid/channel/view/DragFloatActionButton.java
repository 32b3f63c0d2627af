/*
 * Draws the floating button as a window view and handles its touches. A drag moves the window
 * through the layout params shared with OpenIdSdk. A tap without a drag goes through performClick
 * into login with the stored callback.
 */
package com.fentenix.openid.channel.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 悬浮球：可拖动，点击进入登录（已登录则进入个人中心）。
 * 由 OpenIdSdk.showFloatButton 加到 WindowManager，位置在 OpenIdSdk 的 floatLayoutParams 中。
 */
public class DragFloatActionButton extends ImageView {

	private final LoginResultCallback callback;
	private final int touchSlop;
	private int originWidth;
	// 按下时的触点与窗口位置
	private float downX, downY;
	private int startX, startY;
	private boolean dragging;

	public DragFloatActionButton(Context context, boolean shown, LoginResultCallback callback) {
		super(context);
		this.callback = callback;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setImageResource(ResourceUtil.getDrawableId(context, "ipay_float_btn"));
		setVisibility(shown ? VISIBLE : GONE);
	}

	public int getOriginWidth() {
		return originWidth;
	}

	public void setOriginWidth(int width) {
		this.originWidth = width;
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/** 从窗口移除 */
	public void recycle() {
		if (getParent() != null)
			getWindowManager().removeView(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams params = OpenIdSdk.getInstance().getFloatLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view moves with its window, so
			// view-relative coordinates would shift during the drag.
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params.x;
			startY = params.y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			// Movement becomes a drag only past the touch slop: with a slop of 8, a 5 px move
			// still ends as a tap, while a 12 px move puts the window at startX + 12.
			if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop))
				dragging = true;
			if (dragging) {
				params.x = startX + (int) dx;
				params.y = startY + (int) dy;
				// updateViewLayout is only called while the view is attached, since WindowManager
				// throws for views it does not hold.
				if (getParent() != null)
					getWindowManager().updateViewLayout(this, params);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A release after a drag does not count as a click.
			if (!dragging)
				performClick();
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		super.performClick();
		OpenIdSdk.getInstance().loginWithCallback(getContext(), false, callback);
		return true;
	}
}
