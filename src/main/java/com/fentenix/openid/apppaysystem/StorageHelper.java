/*
 * Static helpers that build StorageInfo snapshots for the data directory, the external storage
 * root and the app's files directory. The external one is returned only while the medium is
 * mounted, read-only included, and is null otherwise.
 */
package com.fentenix.openid.apppaysystem;

import android.os.Environment;

public class StorageHelper {

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public static StorageInfo getDataStorage() {
		return StorageInfo.of(Environment.getDataDirectory());
	}

	public static StorageInfo getExternalStorage() {
		if (!isExternalStorageAvailable()) {
			return null;
		}
		return StorageInfo.of(Environment.getExternalStorageDirectory());
	}

	public static StorageInfo getCacheStorage() {
		return StorageInfo.of(DeviceInfo.getInstance().getFilesDir());
	}
}
