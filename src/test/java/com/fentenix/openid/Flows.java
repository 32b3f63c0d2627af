package com.fentenix.openid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fentenix.openid.channel.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/** Steps through the SDK's screens as a user does. */
public final class Flows {

	/** The screen that `from` started next, created and shown, once the request behind it answered. */
	public static Activity next(Activity from, Class<? extends Activity> type) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. Polling is needed
		// because the next screen opens only after a background request answers.
		StubServers.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Built from the recorded intent, so the new screen gets its extras.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Clicks the view with this resource name, which must be enabled. */
	public static void click(Activity activity, String id) {
		View view = activity.findViewById(ResourceUtil.getId(activity, id));
		// Asserted first so the test only clicks what a user could.
		assertTrue(id + " enabled", view.isEnabled());
		view.performClick();
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Needs a laid-out view: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private Flows() {
	}
}
