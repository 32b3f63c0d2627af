/*
 * A single Robolectric test drives the floating button through raw touch events and checks its
 * window layout params and which activity each gesture starts. The touch helper builds, dispatches
 * and recycles one event at a time, so each gesture is a down, optional move and up sequence.
 */
package com.fentenix.openid.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.SettingCenterActivity;
import com.fentenix.openid.channel.view.DragFloatActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

	/** The floating button is shown over the game, drags without opening anything, taps open login or settings, hides and is removed. */
	@Test
	public void floatButtonShowsDragsOpensHidesAndIsRemoved() {
		StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		IpayOpenidApi api = IpayOpenidApi.getInstance();
		api.initOpenId(game, 1, "3001000001");
		OpenIdSdk sdk = OpenIdSdk.getInstance();
		sdk.floatButton = null; // an earlier test's button belongs to that test's window
		// No current account, so a tap later must open the login screen.
		sdk.setCurrentAccount(null);
		LoginResultCallback callback = (code, json) -> { };
		api.initFloatBtn(true, callback);
		// Idles the main looper so queued work from initFloatBtn has run before the button is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		DragFloatActionButton button = sdk.getFloatButton();
		assertTrue(button.isAttachedToWindow() && button.isShown() && sdk.isFloatShown());

		// Three times the touch slop is certainly a drag; e.g. a slop of 8 px gives far = 24, and
		// the button must move 24 px in x and y.
		int far = 3 * ViewConfiguration.get(app).getScaledTouchSlop();
		WindowManager.LayoutParams params = sdk.getFloatLayoutParams();
		int x = params.x, y = params.y;
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_MOVE, 10 + far, 10 + far);
		touch(button, MotionEvent.ACTION_UP, 10 + far, 10 + far);
		// The SDK's params and the button's own layout params must both show the moved position,
		// and no activity may start from a drag.
		assertEquals(x + far, params.x);
		assertEquals(y + far, params.y);
		assertEquals(params.x, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
		assertNull(shadowOf(app).getNextStartedActivity());

		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// A 1 px move stays inside the slop, so this sequence counts as a tap.
		touch(button, MotionEvent.ACTION_MOVE, 11, 11);
		touch(button, MotionEvent.ACTION_UP, 11, 11);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		AccountBean account = new AccountBean();
		account.setloginName("yk123456");
		sdk.setCurrentAccount(account);
		// With an account set, a tap with no move opens settings instead, and the position from
		// the drag stays unchanged.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(SettingCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(x + far, params.x);

		api.isShowFloatBtn(false);
		assertEquals(View.GONE, button.getVisibility());
		assertFalse(sdk.isFloatShown());
		// destory is the API's own spelling; after idling, the SDK holds no button and the view is
		// off the window.
		api.destory();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sdk.getFloatButton());
		assertFalse(button.isAttachedToWindow());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time equals event time and meta state is 0; the event is recycled after dispatch
		// because obtain draws from a pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
