/*
 * Builds the command-55 request that checks an SMS code. It owns the public key names that
 * SendSmsRequest also writes, so renaming one changes both request bodies.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySmsRequest extends BaseRequest {
    public static String smsTypeKey = "SmsType";
    public static String keyKey = "Key";
    public static String appIdKey = "AppID";
	public static String smsCodeKey = "SmsCode";
    private String smsCode, key, appId;
    /**
     * No constructor here sets userId, so it keeps its default 0 and the body always sends UserID
     * 0.
     */
    private int userId;
    private int smsType;

    public VerifySmsRequest(int smsType, String key, String appId,String smsCode) {
        header.CmdID = 55;
        this.smsType = smsType;
        this.key = key;
        this.appId = appId;
		this.smsCode=smsCode;
    }

    /*
     * { "SmsType": "", "Key": "", "AppID": "", "SmsCode": "", "UserID": "" }
     */
    @Override
    protected JSONObject fillBody(JSONObject sup) {
        if (sup == null) return null;

        JSONObject body = new JSONObject();
        try {
            // smsType is a primitive int and always written, while a null key, appId or smsCode is
            // dropped from the body.
            body.put(smsTypeKey, smsType);
            body.put(keyKey, key);
            body.put(appIdKey, appId);
			body.put(smsCodeKey, smsCode);
			body.put("UserID", userId);
            sup.put(bodyKey, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sup;
    }

}
