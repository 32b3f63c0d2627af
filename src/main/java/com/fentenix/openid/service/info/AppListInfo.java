/*
 * Queues batches of installed app names in a lazily created singleton. Every method locks, batches
 * come out oldest first, and null or empty batches are dropped.
 */
package com.fentenix.openid.service.info;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * 待上报的已安装应用列表，按批排队
 */
public class AppListInfo {

	private static AppListInfo instance;

	private final LinkedList<JSONArray> batches = new LinkedList<JSONArray>();

	public static synchronized AppListInfo getInstance() {
		if (instance == null) {
			instance = new AppListInfo();
		}
		return instance;
	}

	/**
	 * 加入一批应用名称
	 */
	public synchronized void addBatch(JSONArray appNames) {
		if (appNames != null && appNames.length() > 0) {
			batches.add(appNames);
		}
	}

	public synchronized int getBatchCount() {
		return batches.size();
	}

	/**
	 * 取出最早的一批，没有时返回null
	 */
	public synchronized JSONArray takeBatch() {
		// poll returns null when the queue is empty.
		return batches.poll();
	}
}
