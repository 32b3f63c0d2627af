/*
 * Checks the SDK's statistics upload and device-info helpers under Robolectric, with StubServers
 * started before each test. The first test seeds files for an earlier session, produces screen
 * events by registering a new user and raises a crash through UncaughtExceptionManager. It then
 * polls the /received list until payloads for both sessions have arrived and the seeded files are
 * gone. The second sends a pending app batch through StatisticsUploader directly. The third checks
 * the Wi-Fi local IP and that the location listener removes itself. received is the shared lookup
 * of uploaded payloads by SessionID.
 */
package com.fentenix.openid.service.statistics;

import static com.fentenix.openid.Flows.click;
import static com.fentenix.openid.Flows.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalin.yyxy.guanfang.MainActivity;
import com.cytalin.yyxy.guanfang.R;
import com.fentenix.openid.StubServers;
import com.fentenix.openid.apppaysystem.DeviceInfo;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.RegisterActivity;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.view.EditTextDialog;
import com.fentenix.openid.service.info.AppListInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private Application app;

	@Before
	public void stubs() throws Exception {
		StubServers.start();
		app = RuntimeEnvironment.getApplication();
		StubServers.usePublicKey(app);
	}

	/** Screen events, an earlier session's leftover pair and a caught crash (its causes in the stack) reach the stats stand-in at the resolved address. */
	@Test
	public void eventsLeftoversAndCrashAreUploaded() throws Exception {
		// External storage is reported as mounted before DeviceInfo and Statistics are used in
		// this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceInfo.getInstance().setContext(app);
		// The random suffix keeps the seeded session apart from the live session and from files
		// left by other runs.
		String earlier = "earlier-" + UUID.randomUUID();
		File oldEvents = new File(Statistics.getEventDir(), earlier);
		File oldHeader = new File(Statistics.getHeaderDir(), earlier);
		// One event line and a header with the same name form the earlier session's pair; both
		// files must be deleted by the end of the polling below.
		Files.write(oldEvents.toPath(), "{\"EventName\":\"100001\",\"Label\":\"x\",\"Time\":\"1\",\"Params\":{}}\n".getBytes());
		Files.write(oldHeader.toPath(), ("{\"SessionID\":\"" + earlier + "\"}").getBytes());
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<>();
		// The previous default handler is replaced by one that records what it receives and is
		// restored in the finally block. The crash below must reach it exactly once.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		// The low eight digits of nanoTime give a fresh user name per run, for example
		// 1234567890123 % 100000000 = 67890123, giving "st67890123".
		String name = "st" + (System.nanoTime() % 100000000);
		// The crash's cause chain is four deep and ends in an IOException, so the stored record
		// has causes to list.
		IllegalStateException crash = new IllegalStateException("crash " + name,
				new RuntimeException(new RuntimeException(new RuntimeException(new IOException("disk")))));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			LoginActivity login = (LoginActivity) next(main, LoginActivity.class);
			// Registers the new name with password "abc123", skips the bind screen, then waits
			// until the host's textView starts with "0 ".
			click(login, "register_btn");
			RegisterActivity register = (RegisterActivity) next(login, RegisterActivity.class);
			LinearLayout rows = (LinearLayout) register.findViewById(ResourceUtil.getId(register, "login_input_layout"));
			((EditTextDialog) rows.getChildAt(0)).getEditTextInput().setText(name);
			((EditTextDialog) rows.getChildAt(1)).getEditTextInput().setText("abc123");
			click(register, "login_btn");
			Activity bind = next(register, BindPhoneActivity.class);
			click(bind, "cancel_bind_btn");
			TextView result = (TextView) main.findViewById(R.id.textView);
			StubServers.waitFor(() -> result.getText().toString().startsWith("0 "));

			// Called directly instead of throwing, so the handler runs on the test thread and the
			// test keeps going.
			UncaughtExceptionManager.getInstance().uncaughtException(Thread.currentThread(), crash);
			assertEquals(List.of(crash), passedOn);
			String record = Statistics.readFile(UncaughtExceptionManager.getInstance().getCrashFile());
			// The crash file must hold crash.toString() and a "cause by:" line for a
			// RuntimeException in the chain.
			assertTrue(record, record.contains(crash.toString()) && record.contains("cause by:java.lang.RuntimeException"));

			String session = Statistics.sessionId;
			JSONObject[] sent = new JSONObject[2];
			StubServers.waitFor(() -> {
				// Each poll first runs main-looper tasks for up to one second, so work posted
				// there can happen before /received is read.
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				sent[0] = received(session);
				sent[1] = received(earlier);
				// Polling ends only when both sessions have been received and both seeded files
				// have been deleted.
				return sent[0] != null && sent[1] != null && !oldEvents.exists() && !oldHeader.exists();
			});
			assertEquals("http://127.0.0.1:8082/useractive", StatisticsUploader.uploadUrl);
			assertTrue(new String(Files.readAllBytes(StubServers.STATS_LOG.toPath()), StandardCharsets.UTF_8)
					.contains("DOMAIN data.sdk.example 127.0.0.1"));
			JSONObject body = sent[0];
			assertEquals("3001000001", body.getJSONObject("Header").getString("AppKey"));
			assertEquals(app.getPackageName(), body.getJSONObject("AppInfo").getString("PackageName"));
			assertTrue(body.getJSONObject("UserInfo").has("Language"));
			assertEquals("robolectric", body.getJSONObject("DeviceInfo").getString("Model"));
			List<String> names = new ArrayList<>();
			JSONArray events = body.getJSONArray("EventArray");
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				names.add(event.getString("EventName"));
				// The 100015 event must carry the registered name as openUserName.
				if (event.getString("EventName").equals("100015"))
					assertEquals(name, event.getJSONObject("Params").getString("openUserName"));
			}
			assertTrue(names.toString(), names.containsAll(List.of("100001", "100002", "100008", "100013", "100015")));
			assertTrue(body.getJSONArray("ExCeptionArray").toString().contains(crash.toString()));
			// The earlier session's payload must start with the 100001 event written into the
			// seeded file.
			assertEquals("100001", sent[1].getJSONArray("EventArray").getJSONObject(0).getString("EventName"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	/** A pending app batch is sent alone; the session's events stay for a later send. */
	@Test
	public void appBatchLeavesSessionEventsWaiting() throws Exception {
		// Only the main activity is set up here; no login takes place.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppListInfo.getInstance().addBatch(new JSONArray().put("com.example.game"));
		// Set directly to the address the first test expects.
		StatisticsUploader.uploadUrl = "http://127.0.0.1:8082/useractive";
		// run() is called on the test thread with null, so the upload has finished when it
		// returns.
		new StatisticsUploader(null).run();
		assertTrue(received(Statistics.sessionId).has("softlist"));
		// The event file must still have content, showing the session's events were not sent with
		// the batch.
		assertTrue(Statistics.getEventFile().length() > 0);
	}

	/** On Wi-Fi the local IP is the wlan0 address, not the MAC; a location update removes its listener. */
	@Test
	public void localIpAndLocationUpdate() throws Exception {
		DeviceInfo device = DeviceInfo.getInstance();
		device.setContext(app);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network becomes the active one, the case in which getLocalIp must
		// equal getWlanIp.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(device.getWlanIp(), device.getLocalIp());

		// The class is loaded by name, and its constructor taking a DeviceInfo is made accessible
		// before the instance is created.
		Constructor<?> make = Class.forName("com.fentenix.openid.apppaysystem.LocationUpdateListener")
				.getDeclaredConstructor(DeviceInfo.class);
		make.setAccessible(true);
		LocationListener listener = (LocationListener) make.newInstance(device);
		LocationManager lm = app.getSystemService(LocationManager.class);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		listener.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
		// After one update the LocationManager must hold no listeners, so the listener
		// unregistered itself.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * /received returns a JSON array of strings, and the first one containing the exact text
	 * "SessionID":"<session>" is parsed. The match assumes no space after the colon. When no
	 * string matches it returns null, which keeps the polling loop going; any failure becomes an
	 * AssertionError, which needs no throws clause inside the lambdas.
	 */
	private static JSONObject received(String session) {
		try {
			JSONArray all = new JSONArray(StubServers.http("GET", StubServers.STATS_PORT, "/received"));
			for (int i = 0; i < all.length(); i++)
				if (all.getString(i).contains("\"SessionID\":\"" + session + "\""))
					return new JSONObject(all.getString(i));
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
