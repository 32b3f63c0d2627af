/*
 * Tracks the navigation bar of one Activity through a process-wide singleton. setActivity stores
 * the Activity, isNavigationBarVisible reads its decor view flags, and getBottomInsetHeight
 * returns the system navigation_bar_height dimension only while the bar counts as visible.
 * startMonitoring posts a LayoutWatcher that polls the screen height every 200 ms; on a change it
 * stores the new value and sends message 1 to a NavigationHandler, which calls the registered
 * OnHeightChangeListener. release stops the polling and drops the instance, so the next
 * getInstance builds a fresh one.
 */
package com.fentenix.openid.channel.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import java.lang.reflect.Method;

import com.fentenix.openid.channel.OpenIdSdk;

public class NavigationBarUtils {
	private NavigationBarUtils() {

	}

	/**
	 * Read by NavigationHandler when message 1 arrives; while null, height changes are not passed
	 * on.
	 */
	OnHeightChangeListener heightListener;
	private static NavigationBarUtils instance;

	/**
	 * Holds the last screen height (point.y) read by LayoutWatcher. It starts at 0, so the first
	 * poll always counts as a change and notifies the listener.
	 */
	int navigationBarHeight;

	/**
	 * 单例模式返回
	 */
	public final static NavigationBarUtils getInstance() {
		// The outer null test skips locking once the instance exists; the inner test stops two
		// threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (NavigationBarUtils.class) {
				if (instance == null) {
					instance = new NavigationBarUtils();
				}
			}
		}
		return instance;
	}

	public void setHeightListener(OnHeightChangeListener heightListener) {
		this.heightListener = heightListener;
	}

	/**
	 * Created together with the singleton. As a no-argument Handler, it binds to the Looper of the
	 * thread that first calls getInstance, so that thread needs a Looper.
	 */
	private Handler handler = new NavigationHandler(this);

	/**
	 * 每200ms检查一次屏幕高度，变化时通知监听者
	 */
	public class LayoutWatcher implements Runnable {

		@Override
		public void run() {
			android.graphics.Point point = ScreenUtils
					.getScreenSize(OpenIdSdk.getInstance().getAppContext());
			if (navigationBarHeight != point.y) {
				navigationBarHeight = point.y;
				// The change reaches the listener through the handler's message queue, not by a
				// direct call.
				handler.sendEmptyMessage(1);
				DebugLog.logError("NavigationBar", "通过监听布局高度变化修改: "
						+ navigationBarHeight);
			}
			// Reposts itself, so polling continues until release removes all callbacks; each
			// startMonitoring call adds another loop.
			handler.postDelayed(this, 200);
		}

	}

	public void startMonitoring() {
		if (handler != null) {
			handler.post(new LayoutWatcher());
		}
	}

	public void release() {
		if (handler != null) {
			// A null token removes every pending callback and message, which ends the
			// LayoutWatcher loop.
			handler.removeCallbacksAndMessages(null);
		}
		activity = null;
		heightListener = null;
		// After this, getInstance creates a new object with a new handler and no listener or
		// activity.
		instance = null;
	}

	/**
	 * 判断设备是否存在navigationbar
	 */
	public static boolean hasNavigationBar(Context context) {
		// Starts from the framework config_showNavigationBar boolean, then lets the
		// qemu.hw.mainkeys system property override it: '1' means no bar, '0' forces a bar, and
		// any other value keeps the config result.
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class
					.forName("android.os.SystemProperties");
			// SystemProperties is reached by reflection; if that fails, the config value is
			// returned unchanged.
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass,
					"qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
			return hasNavigationBar;
		}
		return hasNavigationBar;
	}

	/**
	 * 导航栏所在的activity
	 */
	private Activity activity;

	@TargetApi(11)
	public void setActivity(Activity activity) {
		this.activity = activity;
		isNavigationBarVisible();
	}

	/**
	 * 判断虚拟按键是否显示
	 */
	@TargetApi(12)
	public boolean isNavigationBarVisible() {
		boolean show = false;
		if (activity != null) {
			View decorView = activity.getWindow().getDecorView();
			DebugLog.logError(
					"NavigationBarUtils",
					"attributes : "
							+ String.valueOf(activity.getWindow()
									.getAttributes().flags));
			int flag = decorView.getSystemUiVisibility();
			DebugLog.logError("NavigationBarUtils", "flag: " + flag);

			// Exact equality is required, so any other flag combination, even one that also hides
			// the bar, counts as visible; for example, flag 0 gives true.
			int option = 5894;
			DebugLog.logError("NavigationBarUtils", "option: " + option);
			// flag为5894（沉浸式隐藏导航栏）时视为虚拟按键隐藏，否则视为显示
			if (flag != option) {
				show = true;
			}
		}
		return show;
	}

	/**
	 * 获取虚拟底部按键高度
	 */
	public int getBottomInsetHeight() {
		int height = 0;
		// Returns 0 whenever no activity is set, because visibility is then false.
		if (isNavigationBarVisible()) {
			height = getNavigationBarHeight();
		}
		return height;
	}

	/**
	 * 返回导航栏高度
	 */
	private int getNavigationBarHeight() {
		if (activity != null) {
			Resources rs = activity.getResources();
			// The id is not checked; getDimensionPixelSize throws Resources.NotFoundException if
			// the lookup returned 0.
			int id = rs.getIdentifier("navigation_bar_height", "dimen",
					"android");
			int height = rs.getDimensionPixelSize(id);
			DebugLog.logError("NavigationBarUtils", "导航栏高度: " + height);
			return height;
		}
		DebugLog.logError("NavigationBarUtils", "导航栏高度: 0");
		return 0;

	}

	/**
	 * Receives the new screen height on the handler's thread.
	 */
	public interface OnHeightChangeListener {
		public void onHeightChanged(int height);
	}

}
