package com.fentenix.openid.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fentenix.openid.StubServers;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.response.ElementInfoRsp;
import com.fentenix.openid.channel.response.LoginRsp;
import com.fentenix.openid.channel.response.RegisterRsp;
import com.fentenix.openid.channel.util.Md5Util;
import com.fentenix.openid.crypto.PublicKeyStore;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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
		OpenIdSdk.getInstance().setContext(app);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		StubServers.resetPublicKeyStore();
		app.getSharedPreferences(PublicKeyStore.keyFileName, Context.MODE_PRIVATE).edit()
				.putString(PublicKeyStore.publicKeyName, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()))
				.commit();

		JSONObject sent = new JSONObject(new LoginRequest(1, "app7", "player1", "secret").serialize());

		String encryptKey = sent.getString("encryptkey");
		assertTrue(encryptKey.startsWith("001" + PublicKeyStore.getInstance().getKeySeq()));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(encryptKey.substring(8)));
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		String plain = new String(aes.doFinal(Base64.getDecoder().decode(sent.getString("data"))), StandardCharsets.UTF_8);
		int hash = plain.indexOf('#');
		String payload = plain.substring(hash + 1);
		assertEquals(Md5Util.md5(payload, null), plain.substring(0, hash));
		JSONObject json = new JSONObject(payload);
		assertEquals(57, json.getInt("CmdID"));
		assertEquals(10000, json.getInt("PlatID"));
		JSONObject body = json.getJSONObject("Body");
		assertEquals(1, body.getInt("LoginType"));
		assertEquals("app7", body.getString("AppID"));
		assertEquals("player1", body.getString("LoginName"));
		assertEquals("secret", body.getString("Identity"));
	}

	@Test
	public void repliesAreReadFromHeaderAndBody() throws Exception {
		String elements = "[{\"Id\":\"RealName\",\"Title\":\"姓名\",\"Desc\":\"请输入姓名\",\"Pattern\":\"^.{2,}$\"},"
				+ "{\"Id\":\"Phone\",\"Title\":\"手机\",\"Desc\":\"\",\"Pattern\":\"^1\\\\d{10}$\"}]";
		LoginRsp login = LoginRsp.decodeJson(LoginRsp.class, new JSONObject("{\"CmdID\":57,\"RetCode\":0,\"ErrMsg\":\"\","
				+ "\"Body\":{\"UserID\":10001,\"LoginToken\":\"t1\",\"Voucher\":\"v1\",\"Mobile\":\"13800138000\","
				+ "\"RegType\":2,\"AuthManner\":1,\"AuthState\":0,\"PickElementList\":" + elements + "}}"));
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
				+ "\"Body\":{\"UserID\":10002,\"LoginName\":\"yk123456\",\"PassWord\":\"abcd1234\",\"RegType\":2,"
				+ "\"PickElementList\":" + elements + "}}"));
		assertEquals("yk123456", register.getLoginName());
		assertEquals("abcd1234", register.getPassWord());
		assertArrayEquals(new String[] { "RealName", "Phone" },
				new String[] { register.getPickElementList()[0].getId(), register.getPickElementList()[1].getId() });

		RegisterRsp failed = RegisterRsp.decodeJson(RegisterRsp.class, new JSONObject("{\"RetCode\":204,\"ErrMsg\":\"用户名已存在\"}"));
		assertEquals(204, failed.getmHeader().RetCode);
		assertEquals("用户名已存在", failed.getmHeader().ErrMsg);
	}
}
