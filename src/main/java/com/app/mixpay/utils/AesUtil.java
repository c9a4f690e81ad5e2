/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and IV
 * held in static fields. encryptBase64 turns the text into UTF-8 bytes, encrypts them and returns
 * Base64 with no line wrapping. decryptBase64 runs the same steps in reverse. Cipher errors are
 * caught, printed and turned into a null byte result. Each call builds a new Cipher, so no cipher
 * state is shared between calls.
 */
package com.app.mixpay.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static String AES_KEY = "YOUR_AES_KEY_16B";
    private static String IV = "7Ulaf1eoWvS23kqB";
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec toKeySpec(String key) {
        if (key == null) {
            key = "";
        }
        StringBuilder sb = new StringBuilder(32);
        sb.append(key);
        while (sb.length() < 32) {
            sb.append("0");
        }
        if (sb.length() > 32) {
            sb.setLength(32);
        }

        try {
            byte[] data = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(key.getBytes(), "AES");
    }


    /**
     * Reads two characters per byte and ignores a trailing odd character: "0aF" gives len 1 and
     * the single byte 0x0a. A non-hex pair makes Integer.valueOf throw NumberFormatException.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.length() < 2) {
            return new byte[0];
        } else {
            hexString = hexString.toLowerCase();
            final int len = hexString.length() / 2;
            final byte[] result = new byte[len];
            for (int i = 0; i < len; i++) {
                result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
            }
            return result;
        }
    }

    private static byte[] decryptBytes(byte[] buf) {
        try {
            // AES_KEY.getBytes() uses the platform default charset and must give 16, 24 or 32
            // bytes, or init throws and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // CBC needs an IV of exactly 16 bytes, the AES block size. Any other length makes init
            // throw, which is caught here.
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            return cipher.doFinal(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] encryptBytes(byte[] buf) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            //使用CBC模式，需要一个向量iv，可增加加密算法的强度
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            return cipher.doFinal(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // base64  decode
    public static String decryptBase64(String data) {
        byte[] buf = null;
        try {
            buf = Base64.decode(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] dbuf = decryptBytes(buf);
        // A null result from decryptBytes, for example after a wrong key or bad padding, yields
        // null instead of a string.
        if (dbuf == null) {
            return null;
        }
        String result = null;
        try {
            result = new String(dbuf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    // base64  encode
    public static String encryptBase64(String data) {
        byte[] buf = null;
        try {
            buf = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] ebuf = encryptBytes(buf);
        // NO_WRAP keeps the output on one line, matching the NO_WRAP decode in decryptBase64.
        return Base64.encodeToString(ebuf, Base64.NO_WRAP);
    }

    //bytes map to hex string
    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF makes negative bytes positive: -1 becomes 255, which prints as
            // "ff".
            int digital = b & 0xFF;
            String hexstr = Integer.toHexString(digital);
            // toHexString drops leading zeros, so 0x0a gives "a" and is padded to "0a" to keep two
            // characters per byte.
            if (hexstr.length() == 1) {
                md5str.append("0");
            }
            md5str.append(hexstr);
        }
        return md5str.toString().toUpperCase();
    }
}
