package com.fentenix.openid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fentenix.openid.crypto.PublicKeyStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-ins of stubs/ once (as separate processes, their output in a shared temp folder,
 * so every test JVM of this machine reads the same ones) and reads what they print.
 */
public final class StubServers {
	/**
	 * Fixed ports shared by every test JVM on the machine.
	 */
	public static final int ACCOUNT_PORT = 9999;
	public static final int STATS_PORT = 8082;
	static final File DIR = new File(System.getProperty("java.io.tmpdir"), "openid-stubs");
	public static final File ACCOUNT_LOG = new File(DIR, "account.log");
	public static final File STATS_LOG = new File(DIR, "stats.log");
	public static final File PUBLIC_KEY = new File(DIR, "public-key.txt");

	public static synchronized void start() {
		launch(ACCOUNT_PORT, ACCOUNT_LOG, "stubs/AccountServer.java");
		launch(STATS_PORT, STATS_LOG, "stubs/StatsServer.java");
	}

	private static void launch(int port, File log, String source) {
		// An open port means an earlier JVM started this server, so it is reused.
		if (isOpen(port))
			return;
		DIR.mkdirs();
		// Deleted so a READY line from a previous run is not mistaken for this one.
		log.delete();
		try {
			// Runs the single source file directly with the same java. It gets the hosts file and
			// the path where the key is written.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"-Djdk.net.hosts.file=stubs/hosts", "-Dstub.publicKeyFile=" + PUBLIC_KEY.getPath(), source)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
			// Stops the server when this JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Allows up to 60 s, polling every 200 ms.
		long end = System.currentTimeMillis() + 60000;
		// Both conditions are required: the port accepting connections and READY in the log.
		while (!isOpen(port) || !read(log).contains("READY")) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException(source + " did not start");
			sleep(200);
		}
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing log reads as "", so polling simply continues.
			return "";
		}
	}

	private static boolean isOpen(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Forgets the key store of an earlier test's application, so the next one reads this test's preferences. */
	public static void resetPublicKeyStore() throws ReflectiveOperationException {
		Field instance = PublicKeyStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clears the static singleton so the next access reads the current application's
		// preferences.
		instance.set(null, null);
	}

	/** Writes the account stand-in's public key where the SDK reads it, as a run does before its first request. */
	public static void usePublicKey(Context context) throws Exception {
		resetPublicKeyStore();
		// Trimmed to drop the trailing newline from the file.
		String key = new String(Files.readAllBytes(PUBLIC_KEY.toPath()), StandardCharsets.UTF_8).trim();
		// commit is synchronous, so the key is stored before this method returns.
		context.getSharedPreferences(PublicKeyStore.keyFileName, Context.MODE_PRIVATE).edit()
				.putString(PublicKeyStore.publicKeyName, key).commit();
	}

	/** The last code the account stand-in "sent" to this phone. */
	public static String lastSms(String phone) {
		String code = null;
		// Exactly six digits. The last match wins, and the result is null if there is none.
		Matcher m = Pattern.compile("SMS " + Pattern.quote(phone) + " (\\d{6})").matcher(read(ACCOUNT_LOG));
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** A plain request to a stand-in, bypassing any proxy; returns the body. */
	public static String http(String method, int port, String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path)
				.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod(method);
		if (method.equals("POST")) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				// An empty body, so the POST goes out with Content-Length 0.
				out.write(new byte[0]);
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds (requests answer on background threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Allows 20 s. Each pass runs pending main-looper tasks, then sleeps 50 ms.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			sleep(50);
		}
	}

	public static void sleep(long ms) {
		try {
			TimeUnit.MILLISECONDS.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	private StubServers() {
	}
}
