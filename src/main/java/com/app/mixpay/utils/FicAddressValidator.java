/*
 * Validates an address by its prefix and protocol digit. Protocol 0 needs only 1 to 20 decimal
 * digits. Protocols 1 to 3 base32-decode the rest of the address and check its length, then
 * compare the trailing 4 bytes with a 4-byte Blake2b digest of the protocol byte and the payload.
 */
package com.app.mixpay.utils;

import org.bouncycastle.crypto.digests.Blake2bDigest;

import java.util.Arrays;

/**
 * Checks a FIC (Filecoin-style) address: "f", the protocol digit, then either an actor id
 * (protocol 0) or the base32 payload followed by its 4-byte blake2b checksum (protocols 1 to 3).
 */
public class FicAddressValidator {

    private static final String BASE32_ALPHABET = "abcdefghijklmnopqrstuvwxyz234567";

    public static boolean isValid(String address) {
        if (address == null || address.length() < 3 || address.charAt(0) != 'f') {
            return false;
        }
        char protocol = address.charAt(1);
        String raw = address.substring(2);
        int payloadLength;
        if (protocol == '0') {
            // Protocol 0 has no checksum: "f0" followed by 1 to 20 digits is accepted as it is.
            return raw.matches("\\d{1,20}");
        } else if (protocol == '1' || protocol == '2') {
            payloadLength = 20;
        } else if (protocol == '3') {
            payloadLength = 48;
        } else {
            return false;
        }
        byte[] decoded = base32Decode(raw);
        // The decoded text must hold the payload plus the 4-byte checksum. For protocol 1, 24
        // bytes are needed, so the text after "f1" must be 39 characters, since 39 × 5 / 8 = 24
        // and 38 gives only 23. Protocol 3 needs 52 bytes, which takes 84 characters.
        if (decoded == null || decoded.length != payloadLength + 4) {
            return false;
        }
        // Blake2bDigest takes its size in bits, so 32 gives exactly the 4 bytes compared below.
        Blake2bDigest digest = new Blake2bDigest(32);
        // The protocol number itself, not its character, starts the hashed data: '1' becomes byte
        // 1.
        digest.update((byte) (protocol - '0'));
        digest.update(decoded, 0, payloadLength);
        byte[] checksum = new byte[4];
        digest.doFinal(checksum, 0);
        return Arrays.equals(checksum, Arrays.copyOfRange(decoded, payloadLength, payloadLength + 4));
    }

    /**
     * Lower-case RFC 4648 base32 without padding; null for any other character.
     */
    private static byte[] base32Decode(String text) {
        // Whole bytes only: a trailing group of fewer than 8 bits is dropped without a check.
        byte[] out = new byte[text.length() * 5 / 8];
        int acc = 0;
        int bits = 0;
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            // Upper-case letters and the digits 0, 1, 8 and 9 are not in the alphabet, so any of
            // them makes the decode return null.
            int value = BASE32_ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                return null;
            }
            // acc keeps growing and overflows int, but only its low bits are read below, so the
            // bytes are unaffected.
            acc = (acc << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out[index++] = (byte) (acc >> bits);
            }
        }
        return out;
    }
}
