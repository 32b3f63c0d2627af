/*
 * Builds the command-56 request that sends a user ID and a list of named parameters.
 * Element_Schema.writeTo writes each parameter into its own JSON object in the ParamList array.
 */
package com.fentenix.openid.channel.request;

import android.text.TextUtils;

import com.fentenix.openid.channel.network.Element_Schema;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamListRequest extends BaseRequest {
	public static String paramListKey = "ParamList";
	private int userId;
	private Element_Schema[] params;

	public ParamListRequest(int userId, Element_Schema[] params) {
		header.CmdID = 56;
		this.userId = userId;
		this.params = params;
	}

	@Override
	protected JSONObject fillBody(JSONObject sup) {
		if (sup == null)
			return null;
		JSONObject body = new JSONObject();
		try {
			body.put("UserID", userId);
			JSONArray paramArray = new JSONArray();
			// With a null or zero-length params array, the ParamList key is left out entirely. If
			// every entry is skipped, an empty array is still sent.
			if((params!= null) && (params.length != 0)) {
				for (Element_Schema param : params) {
					// TextUtils.isEmpty treats null as empty, so entries with a null name or value
					// are skipped as well.
					if (TextUtils.isEmpty(param.ParamName) || TextUtils.isEmpty(param.ParamValue)) {
						//name and value are not allow to be empty
						continue;
					}
					paramArray.put(param.writeTo(new JSONObject()));
				}
				body.put(paramListKey, paramArray);
			}
			sup.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sup;
	}

}
