/*
 * Reports the result of submitting real-name information to a Handler, always with the decoded
 * SetOpenidInfoRsp in obj. arg1 is 36 when the reply's RetCode equals ABSHeader.SUCCESS, and 37
 * otherwise or on failure. The progress dialog is closed first, and any non-success shows the
 * server's ErrMsg in a Toast on the given Activity.
 */
package com.fentenix.openid.channel.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.network.JsonResultListener;
import com.fentenix.openid.channel.response.SetOpenidInfoRsp;

import org.json.JSONObject;

class OpenidInfoCallback implements JsonResultListener{
    final ProxyManager owner; final Activity activity; final Handler handler;
    OpenidInfoCallback(ProxyManager owner, Activity a, Handler h) { this.owner = owner; this.activity = a; this.handler = h; }

    @Override public void onSuccess(JSONObject json) {
        ProxyManager.dismissProgress();
        SetOpenidInfoRsp response = SetOpenidInfoRsp.decodeJson(SetOpenidInfoRsp.class, json);
        Message msg = Message.obtain();
        if (response.getmHeader().RetCode == ABSHeader.SUCCESS) {
            msg.arg1 = 36;
        } else {
            msg.arg1 = 37;
            Toast.makeText(activity, response.getmHeader().ErrMsg, Toast.LENGTH_SHORT).show();
        }
        msg.obj = response;
        handler.sendMessage(msg);

    }

    @Override public void onFailure(JSONObject json) {
        ProxyManager.dismissProgress();
        SetOpenidInfoRsp response = SetOpenidInfoRsp.decodeJson(SetOpenidInfoRsp.class, json);
        Message msg = Message.obtain();
        // Here the message is sent before the Toast is shown, the reverse of the order on the
        // success path.
        msg.arg1 = 37;
        msg.obj = response;
        handler.sendMessage(msg);
        Toast.makeText(activity, response.getmHeader().ErrMsg, Toast.LENGTH_SHORT).show();
    }
}
