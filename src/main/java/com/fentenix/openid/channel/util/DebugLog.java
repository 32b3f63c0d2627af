/*
 * Sends each message either to a log file on external storage or to Logcat, decided on every call
 * by whether a marker file exists. isDebugMode checks for the marker; when the marker is absent,
 * it creates the directory or deletes any old log. writeLogFile then appends a timestamped line.
 * In Logcat mode, each message is prefixed with the caller's file, line and method, taken from the
 * stack trace.
 */
package com.fentenix.openid.channel.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DebugLog {

	public static void logError(String tag, String msg) {
		if (isDebugMode()) {
			// In file mode the tag is dropped; only msg is written, with empty TAG and content
			// fields.
			writeLogFile("", "", msg);
		} else {
			if (!TextUtils.isEmpty(msg)) {
				// Index 3 is meant to be the frame that called logError: on Android's runtime,
				// frames 0 to 2 are the VM stack call, getStackTrace and logError itself.
				StackTraceElement element = Thread.currentThread()
						.getStackTrace()[3];
				String log = element.getFileName() + "("
						+ element.getLineNumber() + ")"+" "+element.getMethodName();
				Log.e(tag, log + ": " + msg);
			}
		}
	}

	public static void logInfo(String tag, String msg) {
		if (isDebugMode()) {
			writeLogFile("", "", msg);
		} else {
			if (!TextUtils.isEmpty(msg)) {
				StackTraceElement element = Thread.currentThread()
						.getStackTrace()[3];
				String log = element.getFileName() + "("
						+ element.getLineNumber() + ")"+" "+element.getMethodName();
				Log.i(tag, log + ": " + msg);
			}
		}
	}

	/**
	 * Returns true only when external storage is mounted, the .fentenix_openid directory already
	 * exists, and that directory holds an outdebug file. If the directory is missing, it is
	 * created and false is returned. If the directory exists but the marker does not,
	 * outdebuginfo.log is deleted, so leaving debug mode clears the old log on the next call.
	 */
	private static boolean isDebugMode() {

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				File file = Environment.getExternalStorageDirectory();
				File fenteNixDir = new File(file.getAbsolutePath()
						+ File.separator + ".fentenix_openid");
				File fenteNixDebugFile = new File(file.getAbsolutePath()
						+ File.separator + ".fentenix_openid" + File.separator
						+ "outdebug");
				File fenteNixLogFile = new File(file.getAbsolutePath()
						+ File.separator + ".fentenix_openid" + File.separator
						+ "outdebuginfo.log");

				if (!fenteNixDir.exists()) {
					fenteNixDir.mkdir();
					return false;
				} else {
					if (fenteNixDebugFile.exists()) {
						return true;
					} else {
						if (fenteNixLogFile.exists()) {
							fenteNixLogFile.delete();
						}
						return false;
					}
				}
			} catch (Exception e) {
				// Any file-system failure, for example missing storage permission, falls back to
				// Logcat mode.
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Each line reads 'date    TAG---textContent---logText' and ends in CRLF; the last part is
	 * left off when logText is empty.
	 */
	private static void writeLogFile(String TAG, String textContent,
			String logText) {

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			try {
				File file = Environment.getExternalStorageDirectory();
				File fenteNixDir = new File(file.getAbsolutePath()
						+ File.separator + ".fentenix_openid");
				File fenteNixLogFile = new File(file.getAbsolutePath()
						+ File.separator + ".fentenix_openid" + File.separator
						+ "outdebuginfo.log");
				if (!fenteNixDir.exists()) {
					fenteNixDir.mkdir();
					// The mkdir result is not checked; if it fails, createNewFile throws and the
					// catch drops the line.
					fenteNixLogFile.createNewFile();
				} else {
					if (!fenteNixLogFile.exists()) {
						fenteNixLogFile.createNewFile();
					}
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String date = dateFormat.format(new java.util.Date());
				String temp = "";
				if (TextUtils.isEmpty(logText)) {
					temp = date + "    " + TAG + "---" + textContent + "\r\n";
				} else {
					temp = date + "    " + TAG + "---" + textContent + "---"
							+ logText + "\r\n";
				}
				FileOutputStream fos = null;
				BufferedWriter bw = null;
				// The true argument opens in append mode, so earlier lines are kept.
				fos = new FileOutputStream(fenteNixLogFile, true);
				bw = new BufferedWriter(new OutputStreamWriter(fos));
				bw.write(temp);
				bw.close();
			} catch (Exception e) {
			}
		}
	}

}
