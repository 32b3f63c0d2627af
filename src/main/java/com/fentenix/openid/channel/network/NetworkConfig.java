/*
 * Holds one eagerly created configuration whose agreement page address is fixed in a field and
 * exposed only through a getter.
 */
package com.fentenix.openid.channel.network;

/**
 * 网络地址配置
 */
public class NetworkConfig {

	private static NetworkConfig instance = new NetworkConfig();

	/** 用户协议页面，与帐号服务器同一主机 */
	private String agreementUrl = "http://api.payment.example:9999/agreement.html";

	public static NetworkConfig getInstance() {
		return instance;
	}

	public String getAgreementUrl() {
		return agreementUrl;
	}
}
