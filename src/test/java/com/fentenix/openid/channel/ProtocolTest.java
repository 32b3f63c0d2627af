/*
 * Three Robolectric tests pin down the account protocol's wire format. The first stores a fresh
 * RSA public key where the SDK reads it, serializes two requests and decrypts them with the
 * matching private key through payload. The second points HttpConnectWrapper at an in-process
 * proxy server and inspects the headers it receives. The third decodes fixed JSON replies into
 * response objects and checks their getters.
 */
package com.fentenix.openid.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.network.HttpConnectWrapper;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.request.VerifySmsRequest;
import com.fentenix.openid.channel.response.ElementInfoRsp;
import com.fentenix.openid.channel.response.LoginRsp;
import com.fentenix.openid.channel.response.RegisterRsp;
import com.fentenix.openid.channel.util.Md5Util;
import com.fentenix.openid.crypto.PublicKeyStore;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every request rests on: the request encryption and the reading of replies. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void requestOpensWithThePrivateKeyOfTheStoredPublicKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the SDK this application's context so it reads this test's preferences.
		OpenIdSdk.getInstance().setContext(app);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		// Clears the cached key store first, so the key written next is read instead of an earlier
		// test's.
		StubServers.resetPublicKeyStore();
		app.getSharedPreferences(PublicKeyStore.keyFileName, Context.MODE_PRIVATE).edit()
				.putString(PublicKeyStore.publicKeyName, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()))
				.commit();

		JSONObject json = payload(new LoginRequest(1, "app7", "player1", "secret").serialize(), pair);
		// CmdID 57 and PlatID 10000 are the values the login request serializes; the body echoes
		// the constructor arguments.
		assertEquals(57, json.getInt("CmdID"));
		assertEquals(10000, json.getInt("PlatID"));
		JSONObject body = json.getJSONObject("Body");
		assertEquals(1, body.getInt("LoginType"));
		assertEquals("app7", body.getString("AppID"));
		assertEquals("player1", body.getString("LoginName"));
		assertEquals("secret", body.getString("Identity"));

		// The SMS verification body carries the app ID and the six-digit code.
		JSONObject sms = payload(new VerifySmsRequest(3, "player1", "app7", "123456").serialize(), pair).getJSONObject("Body");
		assertEquals("app7", sms.getString("AppID"));
		assertEquals("123456", sms.getString("SmsCode"));
	}

	private static JSONObject payload(String request, KeyPair pair) throws Exception {
		JSONObject sent = new JSONObject(request);
		// encryptkey must start with "001" plus the stored key sequence; everything after its
		// first 8 characters is the Base64 RSA ciphertext of the AES key.
		String encryptKey = sent.getString("encryptkey");
		assertTrue(encryptKey.startsWith("001" + PublicKeyStore.getInstance().getKeySeq()));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		// RSA with PKCS#1 padding recovers the raw AES key, which then decrypts the Base64 data
		// field in ECB mode.
		byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(encryptKey.substring(8)));
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		String plain = new String(aes.doFinal(Base64.getDecoder().decode(sent.getString("data"))), StandardCharsets.UTF_8);
		// The plaintext is hash, '#', JSON: e.g. for "h#{...}" the text before the first '#' must
		// equal the MD5 of everything after it.
		int hash = plain.indexOf('#');
		String payload = plain.substring(hash + 1);
		assertEquals(Md5Util.md5(payload, null), plain.substring(0, hash));
		return new JSONObject(payload);
	}

	/** Via a proxy the request goes to the proxy's own port, naming the server's host and port, with the caller's headers. */
	@Test
	public void requestViaAProxyKeepsItsPortTheServerHostAndTheHeaders() throws Exception {
		// Port 0 lets the OS choose a free port, read back through getAddress for the proxy
		// endpoint.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<Headers> seen = new ArrayList<>();
		proxy.createContext("/", exchange -> {
			// Records each request's headers and answers 200 with the two-byte body "{}".
			seen.add(exchange.getRequestHeaders());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		proxy.start();
		try {
			Hashtable<String, String> headers = new Hashtable<>();
			headers.put("Body-Sign", "s1");
			headers.put("X-Trace", "t1");
			// The wrapper must return the proxy's body unchanged, proving the request went to the
			// proxy's port.
			assertEquals("{}", new HttpConnectWrapper().sendRequest("abs", "{}", headers, 0, new HttpConnectWrapper.ProxyEndpoint() {
				public String getHost() { return "127.0.0.1"; }
				public int getPort() { return proxy.getAddress().getPort(); }
			}));
			// Since the connection goes to the proxy, x-online-host must name the configured
			// server's host and port, and the caller's own headers must pass through.
			assertEquals("api.payment.example:9999", seen.get(0).getFirst("x-online-host"));
			assertEquals("s1", seen.get(0).getFirst("Body-Sign"));
			assertEquals("t1", seen.get(0).getFirst("X-Trace"));
		} finally {
			// Stops at once so the port is released even when an assertion failed.
			proxy.stop(0);
		}
	}

	@Test
	public void repliesAreReadFromHeaderAndBody() throws Exception {
		// Java escaping writes four backslashes so the JSON text holds two and the parsed pattern
		// is ^1\d{10}$, as checked below.
		String elements = "[{\"Id\":\"RealName\",\"Title\":\"姓名\",\"Desc\":\"请输入姓名\",\"Pattern\":\"^.{2,}$\"},"
				+ "{\"Id\":\"Phone\",\"Title\":\"手机\",\"Desc\":\"\",\"Pattern\":\"^1\\\\d{10}$\"}]";
		LoginRsp login = LoginRsp.decodeJson(LoginRsp.class, new JSONObject("{\"CmdID\":57,\"RetCode\":0,\"ErrMsg\":\"\","
				+ "\"Body\":{\"UserID\":10001,\"LoginToken\":\"t1\",\"Voucher\":\"v1\",\"Mobile\":\"13800138000\","
				+ "\"RegType\":2,\"AuthManner\":1,\"AuthState\":0,\"PickElementList\":" + elements + "}}"));
		// RetCode and ErrMsg come from the reply's top level, the other values from Body.
		assertEquals(0, login.getmHeader().RetCode);
		assertEquals(10001, login.getUserID());
		assertEquals("t1", login.getLoginToken());
		assertEquals("v1", login.getVoucher());
		assertEquals("13800138000", login.getMobile());
		assertEquals(1, login.getAuthManner());
		ElementInfoRsp[] list = login.getPickElementList();
		assertEquals(2, list.length);
		assertEquals("Phone", list[1].getId());
		assertEquals("手机", list[1].getTitle());
		assertEquals("^1\\d{10}$", list[1].getPattern());

		RegisterRsp register = RegisterRsp.decodeJson(RegisterRsp.class, new JSONObject("{\"CmdID\":50,\"RetCode\":0,"
				+ "\"Body\":{\"UserID\":10002,\"OldUserID\":9001,\"LoginName\":\"yk123456\",\"PassWord\":\"abcd1234\",\"RegType\":2,"
				+ "\"PickElementList\":" + elements + "}}"));
		assertEquals("yk123456", register.getLoginName());
		assertEquals("abcd1234", register.getPassWord());
		assertEquals(9001, register.getOldUserID());
		assertArrayEquals(new String[] { "RealName", "Phone" },
				new String[] { register.getPickElementList()[0].getId(), register.getPickElementList()[1].getId() });

		// A reply without Body still decodes, exposing the error code and message through the
		// header.
		RegisterRsp failed = RegisterRsp.decodeJson(RegisterRsp.class, new JSONObject("{\"RetCode\":204,\"ErrMsg\":\"用户名已存在\"}"));
		assertEquals(204, failed.getmHeader().RetCode);
		assertEquals("用户名已存在", failed.getmHeader().ErrMsg);
	}
}
