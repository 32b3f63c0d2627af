/*
 * Holds one parameter name and value and converts it to and from a JSON object with the keys
 * "ParamName" and "ParamValue".
 */
package com.fentenix.openid.channel.network;

import org.json.JSONException;
import org.json.JSONObject;

//{"ParamName":"","ParamValue":""}
public class Element_Schema extends ABSIO {

	public String ParamName;// 参数名
	public String ParamValue;// 参数的值

	public Element_Schema() {
	}

	public Element_Schema(String name, String value) {
		ParamName = name;
		ParamValue = value;
	}

	@Override
	public void readFrom(JSONObject jo) throws JSONException {
		if (jo == null)
			return;

		if (jo.has("ParamName"))
			ParamName = jo.getString("ParamName");

		if (jo.has("ParamValue"))
			ParamValue = jo.getString("ParamValue");

	}

	@Override
	public JSONObject writeTo(JSONObject jo) throws JSONException {
		if (jo == null)
			return null;

		// JSONObject.put with a null value removes the key, so an unset field is left out of the
		// output.
		jo.put("ParamName", ParamName);
		jo.put("ParamValue", ParamValue);

		return jo;
	}

}
