/*
 * Builds the command-57 login request from a login type, app ID, login name and identity. Its
 * getters return the type, name and identity it was built with.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
    /**
     * Key names are public static and not final. fillBody reads them at call time, so reassigning
     * one changes the keys in every later login body.
     */
    public static String loginTypeKey = "LoginType";
    public static String appIdKey = "AppID";
    public static String loginNameKey = "LoginName";
    public static String identityKey = "Identity";
    public static String terminalIdKey = "terminalID";
    private String loginName, identity, appId;
    private int loginType;

    public LoginRequest(int loginType, String appId, String loginName, String identity) {
        header.CmdID = 57;
        this.loginType = loginType;
        this.appId = appId;
        this.loginName = loginName;
        this.identity = identity;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getIdentity() {
        return identity;
    }


    /*
     * Format:
     * {"LoginType":"", "AppID":"", "LoginName":"", "Identity":""}
     */
    @Override
    protected JSONObject fillBody(JSONObject sup) {
        if (sup == null) return null;

        JSONObject body = new JSONObject();
        try {
            // loginType is a primitive int, so LoginType is always present, while a null app ID,
            // name or identity drops that key.
            body.put(loginTypeKey, loginType);
            body.put(appIdKey, appId);
            body.put(loginNameKey, loginName);
            body.put(identityKey, identity);
            sup.put(bodyKey, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sup;
    }
}
