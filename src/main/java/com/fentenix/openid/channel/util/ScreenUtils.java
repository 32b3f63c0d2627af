/*
 * Reports the default display's size in pixels as a new Point, with the width in x and the height
 * in y.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

	/**
	 * 返回屏幕可用区域的宽高
	 */
	public static Point getScreenSize(Context context) {
		Point point = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(point);
		return point;
	}
}
