/*
 * Records uncaught exceptions as JSON records in a crash file, then hands them on. install
 * registers the single instance as the default handler and keeps whichever handler was there
 * before. uncaughtException writes the record through recordException and writeToCrashFile. It
 * then calls that earlier handler, or else the handler present when the class loaded, or ends the
 * process when neither exists. StatisticsUploader reads the same file through getCrashFile.
 */
package com.fentenix.openid.service.statistics;

import android.os.Environment;
import android.util.Log;

import com.fentenix.openid.apppaysystem.DeviceInfo;
import com.fentenix.openid.service.info.ExceptionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;

/**
 * 异常捕获类
 * 
 * 
 */
public class UncaughtExceptionManager implements UncaughtExceptionHandler {
	// 异常是否被提交
	private volatile boolean inHandler = false;
	/**
	 * Captured at class load, before install can replace the default, so it is the fallback when
	 * no earlier handler was saved.
	 */
	private static final UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();
	// 默认异常捕获类
	private static UncaughtExceptionManager instance = new UncaughtExceptionManager();
	private volatile UncaughtExceptionHandler previousHandler;

	private File crashFile = null;
	private String crashFileName = "/iapp_crash.txt";

	/**
	 * 异常捕获类 单例
	 */
	public static UncaughtExceptionManager getInstance() {
		return instance;
	}

	/**
	 * 结束进程
	 */
	private static void killApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	/**
	 * 安装该类到VM中
	 */
	public void install() {
		// The check is repeated under the lock so that two racing calls cannot store this instance
		// as its own previous handler.
		if (this == Thread.getDefaultUncaughtExceptionHandler()) {
			return;
		}

		synchronized (this) {
			final UncaughtExceptionHandler eh = Thread
					.getDefaultUncaughtExceptionHandler();
			if (this == eh) {
				return;
			}
			if (eh != this) {
				this.previousHandler = eh;
			}
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/**
	 * 异常写磁盘
	 */
	public synchronized void writeToCrashFile(String info, int maxLen) {
		// Blank text is ignored, and writing happens only while external storage is mounted. When
		// the file has already reached maxLen bytes it is overwritten rather than appended; with
		// maxLen 2048, a 3000-byte file is replaced by just the new record. Errors are logged or
		// printed and swallowed.
		if (info == null || info.trim().length() <= 0) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream output = null;
			File file = resolveCrashFile();
			if (file == null) {
				return;
			}
			try {
				if (!file.exists()) {
					if ((file.getParentFile()) != null) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				try {
					if (file.length() >= maxLen) {
						output = new FileOutputStream(file, false);
					} else {
						output = new FileOutputStream(file, true);
					}
					output.write(info.getBytes("UTF-8"));
					output.flush();
					output.close();
				} catch (Throwable e) {
					Log.e("UncaughtExceptionManager",
							"write to file fail!",
							e);
				} finally {
					if (output != null)
						output.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * <p>
	 * 描述：记录异常信息
	 * </p>
	 * 
	 * @param t
	 *            触发异常的线程
	 */
	protected void recordException(Thread t, Throwable e) {
		ArrayList<String> stackList = new ArrayList<String>();
		String stackString = null;
		Throwable tmp = e;
		int nIt = 0;
		// The level check lets at most four throwables through (nIt 0 to 3). The size check runs
		// only between levels, so one long trace can push the list past 100 lines.
		final int MAX_NEST_IT = 3;
		final int MAX_STACK_LEN = 100;
		while (tmp != null) {
			if (nIt++ > MAX_NEST_IT || stackList.size() > MAX_STACK_LEN) {
				break;
			}
			StackTraceElement[] stackTrace = tmp.getStackTrace();
			if (stackTrace != null) {
				for (StackTraceElement s : stackTrace) {
					stackList.add(s.toString());
				}
			}
			tmp = tmp.getCause();
			if (tmp != null) {
				stackList.add("cause by:" + tmp);
			}
		}
		// stackString is built from what was gathered, also when a limit above stopped the loop.
		StringBuffer sb = new StringBuffer();
		for (String stackItem : stackList) {
			sb.append(stackItem);
			sb.append("\n");
		}
		stackString = sb.toString();
		ExceptionInfo bean = new ExceptionInfo(e.toString(), ""
				+ System.currentTimeMillis(), stackString);
		String bakWriteCrash = bean.toJson();
		// With the overwrite rule in writeToCrashFile, the file grows by appending until it
		// reaches 2048 bytes, then restarts with the next record.
		writeToCrashFile(bakWriteCrash, 2048);
	}

	/**
	 * Caches the file under the device files directory. On an exception it returns null and leaves
	 * the cache empty, so the next call tries again.
	 */
	public File resolveCrashFile() {
		if (crashFile == null) {
			try {
				DeviceInfo device = DeviceInfo.getInstance();
				crashFile = new File(device.getFilesDir(), crashFileName);
			} catch (Exception e) {
				return null;
			}
		}
		return crashFile;
	}

	public File getCrashFile() {
		if (crashFile == null) {
			crashFile = resolveCrashFile();
		}
		return crashFile;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Once set, this flag is never cleared, so only the first uncaught exception is recorded
		// and forwarded; later ones return at once.
		if (inHandler) {
			return;
		}
		inHandler = true;
		try {
			// A failure while recording is swallowed so that the exception is still forwarded.
			recordException(t, e);
		} catch (Throwable e1) {
		}
		try {
			UncaughtExceptionHandler h = previousHandler;
			if (h == null || h == this) {
				h = defaultHandler;
			}
			// The process is killed when neither handler is usable, and also when forwarding
			// itself throws.
			if (h != null && h != this) {
				h.uncaughtException(t, e);
			} else {
				killApp();
			}
		} catch (Throwable e1) {
			killApp();
		}
	}

}
