/*
 * Holds a snapshot of a directory's total and free space in bytes. of() reads it once through
 * StatFs and it is not refreshed afterwards.
 */
package com.fentenix.openid.apppaysystem;

import android.os.StatFs;

import java.io.File;

// 磁盘容量信息
public class StorageInfo {

	private File directory;
	private long totalSize;
	private long availableSize;

	/**
	 * Each size is a block count times the block size, e.g. 1000 available blocks of 4096 bytes
	 * give 4,096,000. If StatFs fails, both sizes are 0 but the directory is still recorded.
	 */
	public static StorageInfo of(File file) {
		StorageInfo storageInfo = new StorageInfo();
		storageInfo.setDirectory(file);
		try {
			StatFs statFs = new StatFs(file.getAbsolutePath());
			long blockSize = statFs.getBlockSize();
			long totalBlocks = statFs.getBlockCount();
			long availableBlocks = statFs.getAvailableBlocks();
			storageInfo.setTotalSize(totalBlocks * blockSize);
			storageInfo.setAvailableSize(availableBlocks * blockSize);
		} catch (Exception e) {
			storageInfo.setAvailableSize(0);
			storageInfo.setTotalSize(0);
		}
		return storageInfo;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	public long getAvailableSize() {
		return availableSize;
	}

	public void setAvailableSize(long availableSize) {
		this.availableSize = availableSize;
	}

	@Override
	public final String toString() {
		// Prints as [path : available / total], with NULL when no directory is set.
		return String.format("[%s : %d / %d]", (directory == null ? "NULL" : directory.getAbsolutePath()), getAvailableSize(), getTotalSize());
	}
}
