/*
 * Sends account and payment requests to the server on a background thread and hands the decoded
 * reply to a JsonResultListener on the main thread. Each public send method wraps its request in a
 * NetRequest tagged with a route type and starts a new ConnectTask. The task checks connectivity
 * first, serializes the request and sends it through requestWithProxyMode. It then unwraps a
 * Base64, AES-encrypted, digest-prefixed reply into either NetRequest.response or errorResponse.
 * onPostExecute picks onSuccess or onFailure from those two fields. The singleton's proxyMode and
 * requestStartTime are shared by every task.
 */
package com.fentenix.openid.channel.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.openid.apppaysystem.AppStatus;
import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.request.AuthElementRequest;
import com.fentenix.openid.channel.request.BaseRequest;
import com.fentenix.openid.channel.request.BindAccountRequest;
import com.fentenix.openid.channel.request.BindSmsRequest;
import com.fentenix.openid.channel.request.ChangeLoginNameRequest;
import com.fentenix.openid.channel.request.ChangePasswordRequest;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.request.ParamListRequest;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.request.VerifySmsRequest;
import com.fentenix.openid.channel.util.AesUtil;
import com.fentenix.openid.channel.util.DebugLog;
import com.fentenix.openid.channel.util.DeviceInfo;
import com.fentenix.openid.channel.util.OpenIdStats;
import com.fentenix.openid.crypto.Base64Codec;
import com.fentenix.openid.crypto.PublicKeyStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 *
 */
public class NetConnector {

	private static final String logTag = "NetConnector";
	/**
	 * Built eagerly at class load, so getInstance needs no null check.
	 */
	private static NetConnector instance = new NetConnector();

	/**
	 * Set by markRequestStart just before a request is sent and read by reportElapsedTime. There
	 * is one field for the whole singleton, so it holds the start of the most recently sent
	 * request.
	 */
	public long requestStartTime;


	/**
	 * Remembers which route worked. It starts at NeverTry, and requestWithProxyMode switches it to
	 * Direct or ViaProxy on the first non-null reply; nothing in this class sets it back to
	 * NeverTry.
	 */
	private HttpConnectWrapper.HttpProxyMode proxyMode = HttpConnectWrapper.HttpProxyMode.NeverTry;


	private NetConnector() {
	}

	/**
	 * 单例
	 *
	 * @return
	 */
	public static synchronized NetConnector getInstance() {
		return instance;
	}

	/**
	 * 实名认证
	 *
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(AuthElementRequest request,
			JsonResultListener listener) {
		// Every request of this kind goes out with type "abs". A fresh ConnectTask is needed per
		// call because an AsyncTask instance can only be executed once.
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request,
				listener));
		connectTask.execute();
	}

	/**
	 * 登陆
	 *
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(LoginRequest request, JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request,
				listener));
		connectTask.execute();
	}

	/**
	 * 注册
	 *
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(RegisterRequest request,
			JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request,
				listener));
		connectTask.execute();
	}

	/**
	 * 绑定手机号
	 *
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(BindAccountRequest request, JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request, listener));
		connectTask.execute();
	}

	/**
	 * 绑定手机号
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(BindSmsRequest request, JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request, listener));
		connectTask.execute();
	}

	/**
	 * 修改密码
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(ChangePasswordRequest request, JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request, listener));
		connectTask.execute();
	}

	/**
	 * 修改昵称
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(ChangeLoginNameRequest request, JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request, listener));
		connectTask.execute();
	}

	/**
	 * 实名信息录入
	 * @param request
	 * @param listener
	 */
	public void sendAbsRequest(ParamListRequest request, JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("abs", request, listener));
		connectTask.execute();
	}

	/**
	 * 小额支付-- 发送短信
	 * @param request
	 * @param listener
	 */
	public void sendOneClickPay(SendSmsRequest request, JsonResultListener listener) {
		// Payment SMS requests use type "oneclickpay" instead of "abs"; the rest of the path is
		// the same.
		ConnectTask connectTask = new ConnectTask(new NetRequest("oneclickpay", request, listener));
		connectTask.execute();
	}

	/**
	 * 小额支付-- 验证短信
	 * @param request
	 * @param listener
	 */
	public void sendOneClickPay(VerifySmsRequest request, JsonResultListener listener) {
		ConnectTask connectTask = new ConnectTask(new NetRequest("oneclickpay", request, listener));
		connectTask.execute();
	}

	/**
	 * 尝试3种网络连接方式
	 * @param connector
	 * @param type
	 * @param jsontext
	 * @param extrahead
	 * @param retries
	 * @return first NON-NULL result
	 * @throws IOException
	 */
	private String requestWithProxyMode(HttpConnectWrapper connector,
			String type, String jsontext, Hashtable<String, String> extrahead,
			int retries
			) throws IOException{

		String _result = null;
		// In NeverTry mode, a direct reply fixes the mode at Direct. If the direct reply is null
		// and AppStatus reports no network, null is returned and the mode stays NeverTry, so the
		// next request probes again. Otherwise the proxy endpoint is tried, and a reply fixes
		// ViaProxy. In Direct or ViaProxy mode only that one route is tried, and a null reply does
		// not change the mode.
		switch(proxyMode){
		case NeverTry:
			//> try a direct connection first
			_result = connector.sendRequest(type, jsontext, extrahead, retries, null);
			if(_result != null){
				proxyMode = HttpConnectWrapper.HttpProxyMode.Direct;
				break;
			}

			// No proxy attempt is made without a network; the method then returns null.
			if(!AppStatus.isNetworkAvailable())
				break;

			//> try proxy agent if available
			_result = connector.sendRequest(type, jsontext, extrahead, retries,
					HttpConnectWrapper.ProxyEndpoint.DEFAULT);
			if(_result != null){
				proxyMode = HttpConnectWrapper.HttpProxyMode.ViaProxy;
				break;
			}

			//> return null
			break;

		case Direct:
			_result = connector.sendRequest(type, jsontext, extrahead, retries, null);
			break;
		case ViaProxy:
			_result = connector.sendRequest(type, jsontext, extrahead, retries,
					HttpConnectWrapper.ProxyEndpoint.DEFAULT);
			break;
		};

		return _result;
	}

	/**
	 * Carries one request through its lifecycle. onPreExecute records connectivity on the UI
	 * thread, doInBackground fills request.response or request.errorResponse, and onPostExecute
	 * reports the outcome to the listener on the main thread.
	 */
	class ConnectTask extends AsyncTask<Void, Void, Void> {
		// NetRequest holder
		private NetRequest request = null;
		private boolean netAvailable = false;

		public ConnectTask(NetRequest r) {
			this.request = r;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read before doInBackground starts. When false, the background step does nothing,
			// both result fields stay null, and deliverResult falls through to the generic network
			// error.
			netAvailable = DeviceInfo
					.isNetworkConnected(OpenIdSdk.getInstance().getAppContext());
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (!netAvailable)
				return null;

			try {
				HttpConnectWrapper connector = new HttpConnectWrapper();
				String jsontext = request.request.serialize();
				// The start time is taken after serialization, so the reported duration covers the
				// network exchange and reply decoding.
				markRequestStart(request.request);

				// No extra headers and zero retries are passed; an empty or null reply is handled
				// as no response below.
				String resp_t = requestWithProxyMode(connector, request.type, jsontext, null, 0);
				if (!TextUtils.isEmpty(resp_t)) {
					DebugLog.logInfo(logTag, "doInBackground()有响应数据,http resp=" + resp_t);
					JSONObject resp = new JSONObject(resp_t);
					// Replies are routed by their top-level keys. data means an encrypted payload,
					// and RetCode without data means a plain error. A reply with neither leaves
					// both result fields null, which deliverResult turns into a network error.
					if (resp.has("data")) {
						// The data field holds Base64 text of AES-encrypted bytes. A non-string
						// value makes the cast throw, which ends in the generic network error.
						String respdata = (String) resp.get("data");
						byte[] base64byte = Base64Codec.decode(respdata);
						byte[] aesByte = AesUtil.decrypt(base64byte, AesUtil
								.generateRandomKey().getBytes());
						String respsrc = new String(aesByte);
						// 格式: 签名#消息内容
						int index = respsrc.indexOf('#', 0);
						// Splits at the first '#': everything before it is the digest, everything
						// after it is the JSON. For example, "ab12#{...}" gives digest "ab12" and
						// body "{...}". Without a '#' the index is -1 and substring(0, -1) throws,
						// which the catch turns into a network error.
						String respjsonsrc = respsrc.substring(index + 1);
						String md5sum = respsrc.substring(0, index);
						// The digest is compared case-insensitively with Base64Codec.digest of the
						// JSON text; a mismatch yields RetCode 102 instead of the body.
						if (md5sum.equalsIgnoreCase(Base64Codec.digest(respjsonsrc))) {
							DebugLog.logError(logTag, "resp:src length=" + respjsonsrc.length());
							JSONObject _resp = new JSONObject(respjsonsrc);
							// A body carrying a public key is stored, with its key sequence, in
							// the private key preferences file; commit writes synchronously on
							// this background thread. The reply is then delivered through
							// onFailure as errorResponse rather than onSuccess.
							if (_resp.has("Body")
									&& _resp.getJSONObject("Body").has(
											PublicKeyStore.publicKeyName)) {
								JSONObject _body = _resp.getJSONObject("Body");
								String publicKey = (String) _body.get(PublicKeyStore.publicKeyName);
								String keySeq = (String) _body.get(PublicKeyStore.keySeqName);
								SharedPreferences.Editor e = OpenIdSdk.getInstance().getAppContext()
										.getSharedPreferences(PublicKeyStore.keyFileName,
												Context.MODE_PRIVATE)
										.edit();
								e.putString(PublicKeyStore.publicKeyName, publicKey);
								e.putString(PublicKeyStore.keySeqName, keySeq);
								e.commit();
								request.errorResponse = _resp;
							} else {
								// Only replies that pass the digest check and carry no key reach
								// response and the timing report.
								reportElapsedTime(_resp);
								request.response = _resp;
							}
						}else {
							// 返回的错误信息
							JSONObject errorObj = new JSONObject();
							errorObj.put("RetCode", 102);
							errorObj.put("ErrMsg", "消息签名验证错误");
							request.errorResponse = errorObj;
						}
					} else if (resp.has("RetCode")) {
						// ErrorMsg is copied into ErrMsg, the key buildNetworkError and the 102
						// case also use, and Action is set to 1 alongside it.
						DebugLog.logInfo(logTag, "空data消息回复：resp:src" + resp.toString());
						if (resp.has("ErrorMsg")) {
							resp.put("ErrMsg", resp.getString("ErrorMsg"));
							resp.put("Action", 1);
						}
						// 返回的错误信息
						request.errorResponse = resp;
					}
				}else {// 无响应
					DebugLog.logError(logTag, "doInBackground() --- no response!!");
					// 错误信息
					request.response = null;
					JSONObject errorObj = buildNetworkError();
					request.errorResponse = errorObj;
				}
			}catch (Exception e) {
				// Any exception in sending, decrypting or parsing becomes the same network error
				// as an empty reply.
				request.response = null;

				JSONObject errorObj = buildNetworkError();
				// 返回的错误信息
				request.errorResponse = errorObj;
			}

			return null;
		}

		/**
		 * Reports event "95" only for replies that carry a command id and whose RetCode equals
		 * ABSHeader.SUCCESS. OpenMsg is the command id and OpenCode is the milliseconds since
		 * requestStartTime; for example, a start at 1000 and a reply at 1350 gives "350". A
		 * JSONException from the lookups is ignored.
		 */
		private void reportElapsedTime(JSONObject resp) {
			try {
				// 记录成功请求的耗时
				if (resp != null && resp.has(ABSHeader.Ret_Code)
						&& resp.has(ABSHeader.Cmd_ID)) {
					Integer retCode = (Integer) resp.get(ABSHeader.Ret_Code);
					Integer cmdId = (Integer) resp.get(ABSHeader.Cmd_ID);
					if (cmdId != null && retCode != null) {
						if (retCode == ABSHeader.SUCCESS) {
							Map<String, String> event = new HashMap<String, String>();
							event.put("OpenMsg", cmdId + "");
							event.put(
									"OpenCode",
									(System.currentTimeMillis() - requestStartTime)
											+ "");
							OpenIdStats.reportEvent(
									"95",
									event);
						}
					}

				}
			} catch (JSONException e) {
			}
		}

		/**
		 * Stamps the shared requestStartTime that reportElapsedTime reads later.
		 */
		private void markRequestStart(BaseRequest absRequest) {
			requestStartTime = System.currentTimeMillis();
		}

		/**
		 * Builds the reply used for transport failures: RetCode
		 * ABSHeader.RETCODE_NETWORK_EXCEPTION with a message asking the user to check the network.
		 */
		private JSONObject buildNetworkError() {
			JSONObject errorObj = null;
			try {
				errorObj = new JSONObject();
				errorObj.put("RetCode", ABSHeader.RETCODE_NETWORK_EXCEPTION);
				errorObj.put("ErrMsg", "网络连接失败, 请检查网络");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return errorObj;
		}

		/**
		 * Delivers the response to the listener
		 */
		protected void deliverResult(Void result) {
			super.onPostExecute(result);
			DebugLog.logInfo(logTag, "netConnect = " + netAvailable);
			// The order is response, then errorResponse, then a fresh network error, so a non-null
			// listener receives one call. Exceptions thrown by onSuccess are caught and logged,
			// while ones from onFailure propagate.
			if (request != null && request.listener != null) {
				if (request.response != null) {
					try {
						// 调用callback的onsucess函数，把服务器返回的结果封装成一个JSONObject对象返回回去
						request.listener.onSuccess(request.response);
					} catch (Exception e) {
						DebugLog.logInfo(logTag, "" + e.toString());
					}
				} else if (request.errorResponse != null) {
					// 返回的错误信息
					request.listener.onFailure(request.errorResponse);
				}else {
					// Reached when the network step never ran for lack of connectivity, or when
					// the reply had neither data nor RetCode.
					request.response = null;
					JSONObject errorObj = buildNetworkError();
					// 返回的错误信息
					request.listener.onFailure(errorObj);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, which is why the listeners can dismiss dialogs and show
			// Toasts.
			deliverResult(result);
		}

	}
}
