/*
 * Encrypts short text with an RSA public key given as Base64 of its X.509 encoding and returns the
 * ciphertext in Base64.
 */
package com.fentenix.openid.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    /**
     * RSA使用公钥进行加密
     */
    public static String encryptWithPublicKey(String plainText, String publicKey) throws Exception {
        byte[] publicKeyBytes = Base64Codec.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey rsaPublicKey = keyFactory.generatePublic(x509KeySpec);
        // PKCS#1 v1.5 padding limits plaintext to the key size in bytes minus 11, for example 117
        // bytes with a 1024-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        return Base64Codec.encode(encryptedBytes);
    }
}
