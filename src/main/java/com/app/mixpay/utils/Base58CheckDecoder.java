package com.app.mixpay.utils;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Sha256Hash;

public class Base58CheckDecoder {

    /**
     * 对base58解码并且验证checksum
     *
     * @param base58 输入 base58值
     *
     * @return 合法：返回正确decode的数据
     * 非法：返回null
     */
    public static byte[] decodeBase58Check(String base58) {
        // Any decode error, including a null input, is caught and reported as null.
        try {
            byte[] value = Base58.decode(base58.trim());
            // The last 4 bytes are the checksum, so at least one payload byte is required; e.g. 25
            // bytes give a 21-byte payload.
            if (value.length <= 4)
                return null;
            byte[] result = new byte[value.length - 4];
            System.arraycopy(value, 0, result, 0, result.length);
            // The checksum is compared against the first 4 bytes of the payload's double SHA-256.
            byte[] check = Sha256Hash.hashTwice(result);
            return check[0] == value[result.length]
                    && check[1] == value[result.length + 1]
                    && check[2] == value[result.length + 2]
                    && check[3] == value[result.length + 3] ? result : null;
        } catch (Exception ex) {
            return null;
        }
    }
}
