package com.fentenix.openid.channel;

/**
 * 登录结果回调，由接入的游戏实现并传入 IpayOpenidApi
 */
public interface LoginResultCallback {

	/**
	 * @param code IpayOpenidApi.LOGIN_SUCCESS、LOGIN_FAIL、USER_EXIT 等
	 * @param json 成功时为 {"userID","loginName","loginToken"}
	 */
	public void onLoginResult(int code, String json);
}
