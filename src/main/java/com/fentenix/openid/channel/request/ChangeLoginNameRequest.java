/*
 * Builds the command-58 request that renames a login. Its Body sends the user ID, current
 * password, current login name and new login name for BaseRequest.serialize.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginNameRequest extends BaseRequest {
    /**
     * The key is public and non-final, so any caller can read the key name. fillBody reads it at
     * call time, so reassigning it would change the key in every later rename body.
     */
    public static String newLoginNameKey = "NewLoginName";
    private int userId;
    private String password, loginName, newLoginName;

    public ChangeLoginNameRequest(int userId, String loginName, String password, String newLoginName) {
        header.CmdID = 58;
        this.userId = userId;
        this.password = password;
        this.loginName = loginName;
        this.newLoginName = newLoginName;
    }

    /*
     * {"UserID":"", "PassWord":"", "LoginName": "", "NewLoginName": ""}
     */
    @Override
    protected JSONObject fillBody(JSONObject sup) {
        if (sup == null) return null;

        JSONObject body = new JSONObject();
        try {
            body.put("UserID", userId);
            body.put("PassWord", password);
            body.put("LoginName", loginName);
            body.put(newLoginNameKey, newLoginName);
            sup.put(bodyKey, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sup;
    }

}
