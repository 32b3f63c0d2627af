/*
 * Implements hybrid encryption: the payload is encrypted with AES under a fresh random key, and
 * that key is encrypted with RSA using the current public key from PublicKeyStore.
 */
package com.fentenix.openid.crypto;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.fentenix.openid.channel.util.AesUtil;

public class PayloadEncryptor implements EncryptionStrategy {
    /**
     * 1、生成随机密钥
     * 2、使用该密钥对"摘要#payload"的byte数组进行加密，并对结果进行base64编码得到AES_DATA
     * 3、使用公钥加密该随机密钥得到RSA_DATA
     */
    @Override
    public Map<String, Object> encrypt(String payload) {
        try {
            String signingPayload = Base64Codec.digest(payload) + "#" + payload;
            String randomKey = AesUtil.generateRandomKey();
            // getBytes without a charset uses the platform default, which is UTF-8 on Android.
            String encryptedPayload = Base64Codec.encode(AesUtil.encrypt(signingPayload.getBytes(), randomKey.getBytes()));
            String encrytpedKey = RsaUtil.encryptWithPublicKey(randomKey, PublicKeyStore.getInstance().getPublicKey());
            Map<String,Object> encryptedData = new HashMap<>();
            encryptedData.put("AES_DATA",encryptedPayload);
            encryptedData.put("RSA_DATA",encrytpedKey);
            return encryptedData;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure yields null, as the interface allows.
        return null;
    }
}
