/*
 * Carries five host app fields set once in the constructor, and writes them into a new JSONObject
 * under capitalised keys on each toJson call.
 */
package com.fentenix.openid.service.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主应用信息
 */
public class AppInfo {

	private String installerName;
	private String packageName;
	private String bundleVersion;
	private String firstInstallTime;
	private String bundleName;

	public AppInfo(String installerName, String packageName, String bundleVersion, String firstInstallTime, String bundleName) {
		this.installerName = installerName;
		this.packageName = packageName;
		this.bundleVersion = bundleVersion;
		this.firstInstallTime = firstInstallTime;
		this.bundleName = bundleName;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null field removes its key instead of writing null, so the object may have fewer than
		// five entries.
		json.put("InstallerName", installerName);
		json.put("PackageName", packageName);
		json.put("BundleVersion", bundleVersion);
		json.put("FirstInstallTime", firstInstallTime);
		json.put("BundleName", bundleName);
		return json;
	}
}
