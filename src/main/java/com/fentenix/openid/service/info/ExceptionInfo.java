/*
 * Holds one crash's message, time and stack, and turns them into a single newline-terminated JSON
 * line in which null fields become empty strings.
 */
package com.fentenix.openid.service.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条崩溃记录
 */
public class ExceptionInfo {

	private String message;
	private String time;
	private String stack;

	public ExceptionInfo(String message, String time, String stack) {
		this.message = message;
		this.time = time;
		this.stack = stack;
	}

	/**
	 * 一行JSON(以换行结尾)，追加到崩溃文件中，上传时按行读取
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("Message", message == null ? "" : message);
			json.put("Time", time == null ? "" : time);
			json.put("Stack", stack == null ? "" : stack);
		} catch (JSONException e) {
			// A failed put yields null instead of a line, so a caller must check before appending.
			return null;
		}
		return json.toString() + "\n";
	}
}
