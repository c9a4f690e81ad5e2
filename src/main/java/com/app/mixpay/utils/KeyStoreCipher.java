/*
 * Produces an AES/CBC/PKCS7 Cipher in encrypt mode whose key lives in the Android key store under
 * one fixed alias. getCipher must run createKey before initCipher, because initCipher reads the
 * keyStore field that createKey loads. Every call to getCipher repeats both steps and replaces the
 * static cipher.
 */
package com.app.mixpay.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Builds an AES cipher backed by a key in the Android key store
 */
public class KeyStoreCipher {
    private static KeyStore keyStore;
    private static Cipher cipher;
    private static String KEYSTORE_ALIAS = "MIXPAY";

    public static Cipher getCipher() {
        createKey();
        initCipher();
        return cipher;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void initCipher() {
        try {
            // The key's spec requires user authentication. Any failure while fetching the key or
            // initialising the cipher is rethrown as a RuntimeException wrapping the cause.
            SecretKey key = (SecretKey) keyStore.getKey(KEYSTORE_ALIAS, null);
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void createKey() {
        try {
            // Exceptions in this method are discarded. If loading or key generation fails,
            // getCipher goes on with whatever keyStore holds, and initCipher reports the problem
            // instead.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key may both encrypt and decrypt, with CBC mode and PKCS7 padding only, matching
            // the transformation that initCipher requests.
            KeyGenParameterSpec specs = new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();

            keyGenerator.init(specs);
            keyGenerator.generateKey();
        } catch (Exception e) {
        }
    }
}
