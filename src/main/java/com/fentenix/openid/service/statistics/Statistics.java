/*
 * Records statistics events in per-session files and hands them to the uploader. init stores the
 * header parts, sets the uploader's URL fields, installs the crash handler, creates a main-looper
 * result handler, writes this session's header file and starts a thread that resolves the upload
 * URL; logEventRecord then appends one JSON line per event. Files in stat_event and stat_header
 * are named by session ID under the device files directory, so the path helpers return null until
 * init sets sessionId. Upload results arrive on the main thread, where a resent old session's two
 * files are deleted.
 */
package com.fentenix.openid.service.statistics;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fentenix.openid.apppaysystem.DeviceInfo;
import com.fentenix.openid.service.info.AppInfo;
import com.fentenix.openid.service.info.Header;
import com.fentenix.openid.service.info.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打点统计入口
 * <p>
 * 每个会话一个事件文件(每行一个JSON事件)和一个头文件(设备、应用、用户信息)，都以会话标识命名；
 * 其它会话的文件是上次遗留的，由StatisticsUploader补传。
 * </p>
 */
public class Statistics {

	private static final String TAG = "Statistics";

	private static final String EVENT_DIR = "stat_event";
	private static final String HEADER_DIR = "stat_header";

	/**
	 * 当前会话标识，init时取自DeviceInfo的UUID
	 */
	public static String sessionId;

	private static Header header;
	private static AppInfo appInfo;
	private static UserInfo userInfo;
	private static boolean debug;

	// 主线程上接收上传结果的Handler，init之后才有
	private static Handler resultHandler;

	/**
	 * 初始化统计：生成会话、设置上传地址、安装异常捕获、写本会话头文件，再解析上传地址并开始上传
	 */
	public static void init(Context context, Statistics statistics, Header header, AppInfo appInfo, UserInfo userInfo,
			String url, String backupUrl, boolean debug) {
		// This DeviceInfo is the imported singleton from the other package, not the same-named
		// flag class; it is initialised with the context before its UUID and files directory are
		// read.
		DeviceInfo device = DeviceInfo.getInstance();
		device.init(context);
		// The class lock is the same monitor the static synchronized methods here use.
		synchronized (Statistics.class) {
			sessionId = device.getUuid();
			Statistics.header = header;
			Statistics.appInfo = appInfo;
			Statistics.userInfo = userInfo;
			Statistics.debug = debug;
		}

		// Default and current upload URL fields, and both backup fields, all start from the values
		// passed in.
		StatisticsUploader.defaultUploadUrl = url;
		StatisticsUploader.uploadUrl = url;
		StatisticsUploader.fallbackUploadUrl = backupUrl;
		StatisticsUploader.backupUploadUrl = backupUrl;

		UncaughtExceptionManager.getInstance().install();

		// Created once on the main looper; until then scheduleUpload does nothing, and a repeated
		// init keeps the first handler.
		if (resultHandler == null) {
			resultHandler = new ResultHandler(Looper.getMainLooper());
		}
		// Runs before the URL thread starts, so this session's header file is already on disk.
		writeInfoJson();

		// 解析上传地址，完成后由UploadUrlUpdater调度上传
		new Thread(new UploadUrlUpdater(), "sdk.statistics.UrlUpdate").start();
	}

	/**
	 * 记录一条事件到本会话的事件文件；未初始化时不记录
	 */
	public static void logEventRecord(String name, String label, Map<String, String> params) {
		// Null before init sets sessionId or when no files directory exists, so such events are
		// dropped.
		File file = getEventFile();
		if (file == null) {
			return;
		}
		try {
			JSONObject event = new JSONObject();
			event.put("EventName", name);
			event.put("Label", label);
			// Wall-clock milliseconds stored as a string, e.g. "1234567890123"; null params become
			// an empty object so every line has a Params key.
			event.put("Time", String.valueOf(System.currentTimeMillis()));
			event.put("Params", params == null ? new JSONObject() : new JSONObject(params));
			// Appends with a trailing newline, keeping the file at one JSON event per line.
			writeText(file, event.toString() + "\n", true);
			if (debug) {
				Log.d(TAG, "event: " + event);
			}
		} catch (Exception e) {
			Log.e(TAG, "log event " + name + " failed", e);
		}
	}

	public static File getEventDir() {
		return statDir(EVENT_DIR);
	}

	public static File getHeaderDir() {
		return statDir(HEADER_DIR);
	}

	/**
	 * 本会话的事件文件，未初始化时为null
	 */
	public static File getEventFile() {
		return sessionFile(getEventDir());
	}

	/**
	 * 本会话的头信息(JSON)，用户信息部分取当前值
	 */
	public static String readHeader() {
		// An empty or missing header file is rewritten once and read again before giving up.
		File file = sessionFile(getHeaderDir());
		if (file == null) {
			return "";
		}
		String content = readFile(file);
		if (content.length() == 0) {
			writeInfoJson();
			content = readFile(file);
		}
		// Empty text or no UserInfo returns the text as stored; otherwise the UserInfo key is
		// replaced with a fresh locale and time-zone snapshot, and unparsable text is also
		// returned unchanged.
		if (content.length() == 0 || userInfo == null) {
			return content;
		}
		try {
			JSONObject json = new JSONObject(content);
			json.put("UserInfo", userInfo.toJson());
			return json.toString();
		} catch (JSONException e) {
			return content;
		}
	}

	/**
	 * 读出文件全部内容，失败时返回""
	 */
	public static synchronized String readFile(File file) {
		// A null or missing file gives ""; the method shares the class lock with writeText, so it
		// never reads mid-way through a write made by this class.
		if (file == null || !file.exists()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "read " + file + " failed", e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 删除其它会话的头文件
	 */
	public static void cleanHeaderFiles() {
		deleteOtherSessions(getHeaderDir());
	}

	/**
	 * 删除其它会话的事件文件
	 */
	public static void cleanEventFiles() {
		deleteOtherSessions(getEventDir());
	}

	/**
	 * 上传成功后清空该会话的事件文件和崩溃文件，避免重复上传
	 */
	public static synchronized void truncateMatching(String session) {
		if (session == null) {
			return;
		}
		File dir = getEventDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Matching is by substring, so any event file whose name contains the session
				// string is emptied, and files are emptied rather than deleted.
				if (file.getName().contains(session)) {
					truncate(file);
				}
			}
		}
		// The crash file is not per session: every call with a non-null session empties it.
		UncaughtExceptionManager crashManager = UncaughtExceptionManager.getInstance();
		File crashFile = crashManager.getCrashFile();
		if (crashFile != null && crashFile.exists()) {
			// 与写崩溃文件使用同一把锁
			synchronized (crashManager) {
				// Lock order here is the class lock, then crashManager; writeText re-enters the
				// class lock, which Java monitors allow.
				truncate(crashFile);
			}
		}
	}

	/**
	 * 重写本会话的头文件
	 */
	public static void writeInfoJson() {
		File file = sessionFile(getHeaderDir());
		if (file == null) {
			return;
		}
		try {
			// Overwrites the file with the full header; a failure is only logged, and readHeader
			// rewrites when it finds the file empty.
			writeText(file, buildHeader().toString(), false);
		} catch (Exception e) {
			Log.e(TAG, "write header failed", e);
		}
	}

	/**
	 * delayMs毫秒后在主线程启动一次上传；未初始化时不上传
	 */
	public static void scheduleUpload(long delayMs) {
		// The runnable uses the handler read now; the upload starts on the main thread and reports
		// to this same handler.
		final Handler handler = resultHandler;
		if (handler == null) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StatisticsUploader.startUpload(handler);
			}
		}, delayMs);
	}

	private static File statDir(String name) {
		// A null files directory makes every directory and session-file helper here return null.
		File filesDir = DeviceInfo.getInstance().getFilesDir();
		if (filesDir == null) {
			return null;
		}
		File dir = new File(filesDir, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static File sessionFile(File dir) {
		// Reads the field once so the null check and the path use the same value.
		String session = sessionId;
		if (dir == null || session == null) {
			return null;
		}
		return new File(dir, session);
	}

	/**
	 * Deletes every file whose name differs from the current session; with no session nothing is
	 * deleted.
	 */
	private static void deleteOtherSessions(File dir) {
		String session = sessionId;
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null || session == null) {
			return;
		}
		for (File file : files) {
			if (!file.getName().equals(session)) {
				file.delete();
			}
		}
	}

	/**
	 * 补传成功的遗留会话：删除它的事件文件和头文件
	 */
	private static void deleteSession(String name) {
		// The live session is never deleted here, even if its name is reported.
		if (name == null || name.length() == 0 || name.equals(sessionId)) {
			return;
		}
		File eventDir = getEventDir();
		File headerDir = getHeaderDir();
		if (eventDir != null) {
			new File(eventDir, name).delete();
		}
		if (headerDir != null) {
			new File(headerDir, name).delete();
		}
	}

	/**
	 * All writes in this class serialize on the class lock; append true adds to the end, false
	 * replaces the content.
	 */
	private static synchronized void writeText(File file, String text, boolean append) throws IOException {
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(text.getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
	}

	private static void truncate(File file) {
		try {
			// An empty string with append false leaves a zero-length file.
			writeText(file, "", false);
		} catch (IOException e) {
			Log.e(TAG, "truncate " + file + " failed", e);
		}
	}

	private static JSONObject buildHeader() throws JSONException {
		JSONObject json = new JSONObject();
		// SessionID and DeviceInfo are always written; Header, AppInfo and UserInfo are omitted
		// while their fields are null.
		json.put("SessionID", sessionId);
		if (header != null) {
			json.put("Header", header.toJson());
		}
		if (appInfo != null) {
			json.put("AppInfo", appInfo.toJson());
		}
		if (userInfo != null) {
			json.put("UserInfo", userInfo.toJson());
		}
		json.put("DeviceInfo", buildDeviceInfo());
		return json;
	}

	private static JSONObject buildDeviceInfo() throws JSONException {
		DeviceInfo device = DeviceInfo.getInstance();
		JSONObject json = new JSONObject();
		json.put("Model", device.getModel());
		json.put("Manufacturer", device.getManufacturer());
		json.put("OsVersion", device.getOsVersion());
		json.put("Resolution", device.getResolution());
		json.put("TerminalID", device.getHashedDeviceId());
		json.put("NetworkType", device.getNetworkType());
		json.put("NetworkName", device.getNetworkName());
		// The flag lives in the same-named class of the info package, hence the full name;
		// coordinates are added only when it is set and a last location exists.
		if (com.fentenix.openid.service.info.DeviceInfo.isUseGps()) {
			Location location = device.getLastLocation();
			if (location != null) {
				json.put("Latitude", location.getLatitude());
				json.put("Longitude", location.getLongitude());
			}
		}
		return json;
	}

	/**
	 * 接收StatisticsUploader的结果：1026 已发送/无需发送，1027 失败，1028 补传成功的遗留文件名
	 */
	private static final class ResultHandler extends Handler {

		ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// All cases read the same bundle key; for 1028 it carries the old session's file name.
			String data = msg.getData().getString("what_data_success");
			switch (msg.what) {
			case 1026:
				Log.i(TAG, "statistics upload done: " + data);
				break;
			case 1027:
				Log.w(TAG, "statistics upload failed");
				break;
			case 1028:
				deleteSession(data);
				break;
			default:
				break;
			}
		}
	}
}
