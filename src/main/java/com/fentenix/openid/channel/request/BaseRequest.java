/*
 * Serves as the base of every request type here. A subclass sets header.CmdID and implements
 * fillBody. serialize writes the header into a fresh JSON object, lets fillBody add the body, then
 * wraps the text under "data", encrypting it when an encryptor is present.
 */
package com.fentenix.openid.channel.request;

import com.fentenix.openid.channel.network.ABSHeader;
import com.fentenix.openid.channel.util.DebugLog;
import com.fentenix.openid.crypto.EncryptionStrategy;
import com.fentenix.openid.crypto.PayloadEncryptor;
import com.fentenix.openid.crypto.PublicKeyStore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	private final String logTag= BaseRequest.class.getSimpleName();
	protected ABSHeader header = new ABSHeader();
	EncryptionStrategy encryptor=new PayloadEncryptor();
	public String bodyKey = "Body";

	/**
	 * Serializes the request into the JSON string sent to the server,
	 * encrypting it when an encryptor is set. Returns null on failure.
	 */
	public String serialize() {
		try {
			JSONObject root = new JSONObject();
			// If fillBody returns null, toString throws a NullPointerException, and the catch
			// below turns that into a null return.
			JSONObject src = fillBody(header.writeTo(root));
			String ret = src.toString();
			DebugLog.logError(logTag,"req:src");
			if (ret != null && ret.length() > 0) {
				if(encryptor!=null){
                    Map<String, Object> encryptData = encryptor.encrypt(ret);
                    JSONObject dest = new JSONObject();
                    dest.put("data", encryptData.get("AES_DATA"));
                    // encryptkey joins the PublicKeyStore prefix, its current key sequence and the
                    // RSA part of the encryption result, in that order, while the AES part goes
                    // under data.
                    dest.put("encryptkey", PublicKeyStore.getInstance().getSeqPrefix()+ PublicKeyStore.getInstance().getKeySeq() + encryptData.get("RSA_DATA"));
                    return dest.toString();
                }else{
                    JSONObject dest = new JSONObject();
                    dest.put("data", ret);
                    return dest.toString();
                }
			}
			return null;
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

		return null;
	}
	/**
	 * fill json object with all fields.
	 */
	protected abstract JSONObject fillBody(JSONObject sup);

}
