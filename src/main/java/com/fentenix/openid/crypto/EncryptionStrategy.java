/*
 * Declares the single operation that turns a text payload into encrypted fields.
 */
package com.fentenix.openid.crypto;

import java.util.Map;

public interface EncryptionStrategy {
    /**
     * 加密payload内容
     * @return 包含AES_DATA与RSA_DATA的键值对，失败时为null
     */
    Map<String,Object> encrypt(String payload);
}
