/*
 * Holds the RSA public key and its sequence number for payload encryption, starting from built-in
 * defaults and replacing each with the value stored in a private preferences file. The store
 * registers itself as a change listener on that file, so a value written there later updates the
 * matching in-memory field. The fields are volatile so that threads reading the key see an update
 * made on another thread.
 */
package com.fentenix.openid.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.openid.channel.OpenIdSdk;

public class PublicKeyStore implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference file and key names; code that writes new key material must use these same names
     * for the store to pick it up.
     */
    public static String keyFileName = "PUBLIC_KEY_FILE";
    public static String publicModulusKey = "PUBLIC_MODULUS";
    public static String publicExponentKey = "PUBLIC_EXPONENT";
    public static String publicKeyName = "AbsPublicKey";
    public static String keySeqName = "KeySeq";

    private static PublicKeyStore instance;
    //公钥模
    private volatile String modulus = "";
    //公钥指数
    private volatile String exponent = "";

    //公钥，sdk初始默认公钥
    private volatile String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCs9FrLDMw/acHx5RD8vPjRUp7F/gnmaKIEcq8wHQZCC01QrpDnyXmqktOxkqVYLUpPT3BZNy6mOfc53XYGuin+hwOk6a9fU9zrNVN8zXlO/V/50+oWsPU+J8EQ6bVkHUgWZlg5GPcLwNvKAd7WElC8ZTf0tQhFzI5raajcOGrBwQIDAQAB";
    //公钥序列号前缀
    String seqPrefix = "001";
    //公钥序列号
    volatile String keySeq = "00330";

    private int version = 1;

    private PublicKeyStore() {
        // OpenIdSdk must already supply an application Context before the first getInstance call,
        // or this throws.
        SharedPreferences pref = OpenIdSdk.getInstance().getAppContext().getSharedPreferences(keyFileName, Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(this);

        // Each stored value overrides its default; a missing key keeps the default.
        modulus = pref.getString(publicModulusKey,modulus);
        exponent = pref.getString(publicExponentKey,exponent);
        publicKey = pref.getString(publicKeyName,publicKey);
        keySeq = pref.getString(keySeqName,keySeq);
    }


    /**
     * The first call creates the store and reads the preferences.
     */
    public static PublicKeyStore getInstance() {
        if(instance == null) {
            instance = new PublicKeyStore();
        }
        return instance;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
       // Keys are compared ignoring case, and an unrelated key changes nothing. For a removed key
       // getString falls back to the current value, so removal keeps the last value.
       if(key.equalsIgnoreCase(publicModulusKey)) {
           modulus = sharedPreferences.getString(key,modulus);
       }
       else if(key.equalsIgnoreCase(publicExponentKey)){
           exponent = sharedPreferences.getString(publicExponentKey,exponent);
       } else if(key.equalsIgnoreCase(publicKeyName)) {
           publicKey = sharedPreferences.getString(publicKeyName,publicKey);
       } else if(key.equalsIgnoreCase(keySeqName)) {
           keySeq = sharedPreferences.getString(keySeqName,keySeq);
       }
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSeqPrefix() {
        return seqPrefix;
    }

    public String getKeySeq() {
        return keySeq;
    }
}
