/*
 * Reads and writes booleans and strings in the private SharedPreferences file 'pay_default', using
 * either a given Context or the SDK's application context.
 */
package com.fentenix.openid.channel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.openid.channel.OpenIdSdk;

@SuppressLint("NewApi")
public class PreferenceStore {
	private SharedPreferences prefs;
	private Context context;

	private SharedPreferences.Editor editor;

	public PreferenceStore() {
		init(OpenIdSdk.getInstance().getAppContext());
	}

	public PreferenceStore(Context c) {
		init(c);
	}

	private void init(Context c) {
		this.context = c;
		// Every instance opens the same file, so separate instances see each other's saved values.
		prefs = c.getSharedPreferences("pay_default", Context.MODE_PRIVATE);
		editor = prefs.edit();

	}

	public void putBoolean(String name, boolean value) {
		editor.putBoolean(name, value);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		editor.commit();
	}

	public boolean getBoolean(String name, boolean defValue) {
		boolean res;
		try {
			res = prefs.getBoolean(name, defValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
			// If the key holds a non-boolean value, false is returned rather than defValue.
			res = false;
		}
		return res;
	}

	public void putString(String name, String value) {
		editor.putString(name, value);
		editor.commit();
	}

	public String getString(String name, String defValue) {
		return prefs.getString(name, defValue);
	}
}
