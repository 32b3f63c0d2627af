/*
 * Uploads statistics in two passes on a background thread: first the event and header file pairs
 * left by earlier sessions, then the current session's header with either the pending app batch or
 * its event and exception lines. Each payload is a header JSON object with the lines added as
 * arrays, posted through sendTrace, which tries the upload URL and then any redirect URL.
 * sendRequest remembers, per instance, whether a direct or a proxied request worked, so later
 * sends in the same run skip the probe. Outcomes reach the callback handler as message codes 1026,
 * 1027 and 1028.
 */
package com.fentenix.openid.service.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.openid.apppaysystem.AppStatus;
import com.fentenix.openid.apppaysystem.IoUtils;
import com.fentenix.openid.service.info.AppListInfo;
import com.fentenix.openid.service.network.Http.HttpProxyMode;
import com.fentenix.openid.service.network.HttpClient;
import com.fentenix.openid.service.network.ProxyConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUploader implements Runnable {
	/**
	 * Second target, tried by sendToUploadUrl with no host override and only after the upload URL
	 * fails; when null it is skipped.
	 */
	protected String redirectUrl;

	/**
	 * Address every upload request goes to first; UploadUrlUpdater overwrites it with a resolved
	 * URL.
	 */
	public static String uploadUrl = "https://stats.example/useractive";

	/**
	 * Used only for its host name, which sendToUploadUrl passes as the host for requests sent to
	 * uploadUrl.
	 */
	public static String backupUploadUrl = "https://stats.example/useractive";

	/**
	 * This and fallbackUploadUrl are the inputs UploadUrlUpdater hands to NetworkState; the two
	 * results become uploadUrl and backupUploadUrl.
	 */
	public static String defaultUploadUrl = "https://stats.example/useractive";

	public static String fallbackUploadUrl = "https://stats-alt.example/useractive";

	private Thread uploadThread;

	private Handler callbackHandler = null;

	/**
	 * Starts as NeverTry so the first request probes direct, then proxied access; sendRequest then
	 * fixes it to Direct or ViaProxy for the rest of this instance's run.
	 */
	private HttpProxyMode proxyMode = HttpProxyMode.NeverTry;

	public StatisticsUploader(Handler callback) {
		callbackHandler = callback;
	}

	/**
	 * Reads at most 200 lines, each parsed as one JSON object, and leaves any later lines unread.
	 * A blank line leaves its index unused, so the array can hold null gaps: lines {a}, blank, {b}
	 * give [{a}, null, {b}]. One malformed line throws JSONException, and the caller drops that
	 * whole payload.
	 */
	private static JSONArray readJsonLines(BufferedReader reader)
			throws IOException, JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < 200; ++i) {
			String line = reader.readLine();
			if (line == null)
				break;
			if (line.length() > 0) {
				result.put(i, new JSONObject(line));
			}
		}
		return result;
	}

	/**
	 * Each call builds a new uploader, so a learned proxy mode is not shared between uploads.
	 */
	public static void startUpload(Handler resultCB) {
		StatisticsUploader sender = new StatisticsUploader(resultCB);
		sender.startThread();
	}

	/**
	 * A null or empty URL returns false at once. In NeverTry mode it first sends directly, and
	 * success sets Direct. On failure it retries through ProxyConfig.DEFAULT only while the app is
	 * in the foreground, and sets ViaProxy if that works. In Direct or ViaProxy mode it makes one
	 * request with the matching config. Both timeouts are 60000.
	 */
	private boolean sendRequest(String url, String host, String method,
			byte[] data) {
		boolean ok = false;
		if (url == null || url.length() <= 0)
			return ok;
		final HttpClient client = HttpClient.getInstance();
		ProxyConfig proxyConf = null;
		switch (proxyMode) {
		case Direct:
			proxyConf = null;
			break;
		case ViaProxy:
			proxyConf = ProxyConfig.DEFAULT;
			break;
		case NeverTry:
			ok = client.isSuccessCode(client.requestCode(url, method, data,
					true, proxyConf, 60000, 60000, host));
			if (ok) {
				proxyMode = HttpProxyMode.Direct;
				return ok;
			}
			// In the background a failed direct attempt ends here and leaves the mode at NeverTry,
			// so the next send probes again.
			if (!AppStatus.isAppInForeground()) {
				return ok;
			}
			ok = client.isSuccessCode(client.requestCode(url, method, data,
					true, ProxyConfig.DEFAULT, 60000, 60000, host));
			if (ok)
				proxyMode = HttpProxyMode.ViaProxy;
			return ok;
		default:
			return false;
		}
		ok = client.isSuccessCode(client.requestCode(url, method, data, true,
				proxyConf, 60000, 60000, host));
		return ok;
	}

	/**
	 * Sends to uploadUrl with the host of backupUploadUrl. If that fails, it sends to the redirect
	 * URL when one is set. If backupUploadUrl cannot be parsed, it returns false before any
	 * request.
	 */
	private boolean sendToUploadUrl(String method, byte[] data) {
		try {
			URL url = new URL(backupUploadUrl);
			boolean ok = sendRequest(uploadUrl, url.getHost(), method, data);
			if (!ok) {
				String url1 = getRedirectUrl();
				if (url1 != null) {
					ok = sendRequest(url1, null, method, data);
				}
			}
			return ok;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Returns null when the event directory is missing or holds at most one file. A pair that fails
	 * to parse is skipped and stays on disk; the other pairs are still collected.
	 */
	private ArrayList loadPendingUploads() {
		File eventDir = Statistics.getEventDir();
		File headerDir = Statistics.getHeaderDir();
		if (eventDir == null || !eventDir.exists() || !eventDir.isDirectory())
			return null;
		File[] eventFiles = eventDir.listFiles();
		File[] headerFiles = headerDir.listFiles();
		if (eventFiles.length <= 1)
			return null;
		ArrayList dataList = new ArrayList();
		for (int i = 0; i < eventFiles.length; i++) {
			/**
			 * 事件文件为空
			 */
			if (eventFiles[i] == null || !eventFiles[i].exists()
					|| eventFiles[i].length() == 0) {
				continue;
			}
			/**
			 * 跳过当次执行文件
			 */
			if (eventFiles[i].getName().contains(Statistics.sessionId)) {
				continue;
			}
			for (int j = 0; j < headerFiles.length; j++) {
				if (headerFiles[j] == null || !headerFiles[j].exists()
						|| headerFiles[j].length() == 0) {
					continue;
				}
				// Header and event files pair up by identical name. Each map carries that name as
				// fileName, and run() reports it with code 1028.
				if (eventFiles[i].getName().equals(headerFiles[j].getName())) {
					String headerInfo = Statistics.readFile(headerFiles[j]);
					try {
						JSONObject dataObj = new JSONObject(headerInfo);
						BufferedReader inputStream = new BufferedReader(
								new FileReader(eventFiles[i]));
						try {
							JSONArray infoArray = readJsonLines(inputStream);
							if (infoArray != null && infoArray.length() > 0) {
								dataObj.put("EventArray", infoArray);
							}
						} finally {
							IoUtils.closeReader(inputStream);
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("fileName", headerFiles[j].getName());
						map.put("data", dataObj.toString());
						dataList.add(map);
					} catch (Exception e) {
						// This pair is skipped; the others are still sent.
					}
					// Only the first matching header is used for an event file.
					break;
				}
			}
		}
		return dataList;
	}

	/**
	 * Creates the thread once and starts it only when it is not already running.
	 */
	public void startThread() {
		if (uploadThread == null) {
			uploadThread = new Thread(this, "sdk.statistics.Upload");
		}
		if (!uploadThread.isAlive()) {
			uploadThread.start();
		}
	}

	/**
	 * Any queued message with the same code is removed first, so the handler holds only the newest
	 * result for each code. The text goes under the key what_data_success.
	 */
	protected void notifyResult(int what, String responseContent) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("what_data_success", responseContent);
		msg.setData(bundle);
		if (callbackHandler != null) {
			if (callbackHandler.hasMessages(what)) {
				callbackHandler.removeMessages(what);
			}
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * An exception from the send path is logged and returned as false, so run() treats it like a
	 * failed upload.
	 */
	protected boolean sendTrace(byte[] data) {
		boolean ok = false;
		try {
			ok = sendToUploadUrl("POST", data);
		} catch (Exception e) {
			Log.e("TraceSender", "Trace Send Failed", e);
		}
		return ok;
	}

	/**
	 * @return the redirectUrl
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}

	@Override
	public void run() {
		/**
		 * 监测是否存在本地最近的数据
		 */
		ArrayList dataList = loadPendingUploads();
		// Each earlier session's pair is sent on its own. Success reports 1028 with the file name,
		// and failure reports 1027 and moves on to the next pair. Neither outcome deletes files
		// here.
		if (dataList != null && dataList.size() > 0) {
			for (int index = 0, size = dataList.size(); index < size; index++) {
				HashMap map = (HashMap) dataList.get(index);
				if (!TextUtils.isEmpty((String) map.get("data"))) {
					if (sendTrace(((String) map.get("data")).getBytes())) {

						/**
						 * 成功，通知回调
						 */
						notifyResult(1028, (String) map
								.get("fileName"));
						Log.i("TraceSender",
								"the last statistics Upload SUCCESS!");
					} else {
						/**
						 * 失败，通知回调
						 */
						notifyResult(1027, "");
						Log.e("TraceSender",
								"the last statistics Upload FAILED!");
						continue;
					}
				}
			}
		} else {
			// Reached when loadPendingUploads returns null or an empty list. The header and event
			// stores are then cleared before the current session is handled.
			Statistics.cleanHeaderFiles();
			Statistics.cleanEventFiles();
		}

		int uploadResult = 1026;
		String tag = "event_data";
		File eventFile = Statistics.getEventFile();
		File exceptionFile = UncaughtExceptionManager.getInstance()
				.getCrashFile();
		AppListInfo info = AppListInfo.getInstance();
		// With no event lines, no crash record and no app batch, nothing is sent, and 1026 is
		// reported with the tag event_data.
		if ((eventFile == null || !eventFile.exists() || eventFile.length() == 0)
				&& (exceptionFile == null || !exceptionFile.exists() || exceptionFile
						.length() == 0) && info.getBatchCount() == 0) {
			notifyResult(uploadResult, tag);
			Log.e("TraceSender", "Needn't upload statistics log~~~~");
			return;
		}
		try {
			String headerInfo = Statistics.readHeader();
			// An empty header ends the run without any callback message.
			if (TextUtils.isEmpty(headerInfo)) {
				return;
			}
			JSONObject dataObj = new JSONObject(headerInfo);
			JSONArray infoArray;
			JSONArray appArray = info.takeBatch();
			// When an app batch exists it is sent alone; events and exceptions wait for a later
			// run (their files are kept). The tag shows which kind was sent last.
			if (appArray != null) {
				dataObj.put("softlist", appArray);
				tag = "soft_list_data";
			} else {
				if (eventFile != null && eventFile.exists()
						&& eventFile.length() != 0) {
					BufferedReader inputStream = new BufferedReader(
							new FileReader(eventFile));
					try {
						infoArray = readJsonLines(inputStream);
						if (infoArray != null && infoArray.length() > 0) {
							dataObj.put("EventArray", infoArray);
						}
					} finally {
						IoUtils.closeReader(inputStream);
					}
					tag = "event_data";
				}
				if (exceptionFile != null && exceptionFile.exists()
						&& exceptionFile.length() != 0) {
					BufferedReader inputStream = new BufferedReader(
							new FileReader(exceptionFile));
					try {
						infoArray = readJsonLines(inputStream);
						if (infoArray != null && infoArray.length() > 0) {
							dataObj.put("ExCeptionArray", infoArray);
						}
					} finally {
						IoUtils.closeReader(inputStream);
					}
					// When both files have content, the tag ends as exception_data.
					tag = "exception_data";
				}
			}
			if (sendTrace(dataObj.toString().getBytes())) {
				// After a successful send of the events and exceptions, files for the current
				// session are truncated so the same events are not sent twice.
				if (appArray == null)
					Statistics.truncateMatching(Statistics.sessionId);
				// Runs after any successful send, including an app-batch send.
				Statistics.writeInfoJson();
				uploadResult = 1026;
				Log.i("TraceSender", "END sdk statistics Upload SUCCESS!");
			} else {
				uploadResult = 1027;
				Log.e("TraceSender", "END sdk statistics Upload FAILED!");
			}
		} catch (IOException e) {
			uploadResult = 1027;
			Log.e("TraceSender", "END sdk statistics Upload FAILED!", e);
		} catch (JSONException e) {
			uploadResult = 1027;
			Log.e("TraceSender", "END sdk statistics Upload FAILED!", e);
		} catch (Exception e) {
			uploadResult = 1027;
			Log.e("TraceSender", "END Exception ERROR!", e);
		}
		// Reports 1026 on success or 1027 on failure, with the tag of the last kind of data added.
		// For example, it sends event_data when only the event file had content.
		notifyResult(uploadResult, tag);
	}
}
