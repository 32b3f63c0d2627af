/*
 * Resolves the primary and fallback URLs through NetworkState, stores them as the uploader's
 * target and host-source URLs, then schedules an upload 500 ms later.
 */
package com.fentenix.openid.service.statistics;

import com.fentenix.openid.apppaysystem.NetworkState;

final class UploadUrlUpdater implements Runnable {
	@Override
	public final void run() {
		String primaryUrl = StatisticsUploader.defaultUploadUrl;
		String fallbackUrl = StatisticsUploader.fallbackUploadUrl;
		NetworkState ns = NetworkState.getInstance();
		String urlPair[] = ns.resolveUrls(primaryUrl, fallbackUrl);
		StatisticsUploader.uploadUrl = urlPair[0];
		StatisticsUploader.backupUploadUrl = urlPair[1];

		Statistics.scheduleUpload(500L);
	}
}
