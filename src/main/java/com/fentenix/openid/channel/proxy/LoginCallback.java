/*
 * Handles the login reply on the main thread. It closes the progress dialog, decodes a LoginRsp
 * and posts it to the Handler with arg1 16 on success or 17 on failure. On success it builds a new
 * AccountBean, makes it the SDK's current account and saves its JSON under LAST_USER_KEY. On any
 * failure it shows the server's ErrMsg in a Toast.
 */
package com.fentenix.openid.channel.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.response.LoginRsp;
import com.fentenix.openid.channel.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements JsonResultListener {
    final ProxyManager owner; final Context context; final LoginRequest request; final Handler handler;
    LoginCallback(ProxyManager owner, Context c, LoginRequest r, Handler h) { this.owner = owner; this.context = c; this.request = r; this.handler = h; }

    @Override
    public void onSuccess(JSONObject json) {
        ProxyManager.dismissProgress();
        LoginRsp response = LoginRsp.decodeJson(LoginRsp.class, json);
        Message msg = Message.obtain();
        if (response.getmHeader().RetCode == ABSHeader.SUCCESS) {
            msg.arg1 = 16;
            PreferenceStore ps = new PreferenceStore(context.getApplicationContext());
            AccountBean account = new AccountBean();
            account.initAccount(response, request.getLoginName());
            // Only login type 1 stores a password, taken from the request identity and encrypted
            // by setPassWord. Other types leave the password null, so toJson omits it.
            if(request.getLoginType() == 1)
                account.setPassWord(request.getIdentity());
            OpenIdSdk.getInstance().setCurrentAccount(account);
            // A JSONException here only skips saving; the account is still current and the success
            // message is still sent.
            try {
                ps.putString(OpenIdSdk.LAST_USER_KEY, account.toJson().toString());
            } catch (JSONException e) {
            }
        } else {
            msg.arg1 = 17;
            Toast.makeText(context, response.getmHeader().ErrMsg, Toast.LENGTH_SHORT).show();
        }
        msg.obj = response;
        handler.sendMessage(msg);

    }

    @Override
    public void onFailure(JSONObject json) {
        ProxyManager.dismissProgress();
        LoginRsp response = LoginRsp.decodeJson(LoginRsp.class, json);
        Message msg = Message.obtain();
        msg.arg1 = 17;
        msg.obj = response;
        handler.sendMessage(msg);
        Toast.makeText(context, response.getmHeader().ErrMsg, Toast.LENGTH_SHORT).show();
    }
}
