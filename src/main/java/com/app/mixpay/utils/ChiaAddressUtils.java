package com.app.mixpay.utils;

import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Bech32;

import java.io.ByteArrayOutputStream;

/**
 * Chia addresses: bech32m with the human-readable part "xch" over a 32-byte puzzle hash.
 */
public class ChiaAddressUtils {

    /**
     * Returns the puzzle hash of an xch address, or throws AddressFormatException when the address
     * is not a valid Chia address.
     */
    public static byte[] decode(String address) {
        // Throws AddressFormatException for bad characters or checksum. A bech32 (not bech32m)
        // checksum is rejected just below.
        Bech32.Bech32Data bech32 = Bech32.decode(address);
        if (bech32.encoding != Bech32.Encoding.BECH32M || !"xch".equals(bech32.hrp)) {
            throw new AddressFormatException("Not a Chia address: " + address);
        }
        // 32 bytes need 52 five-bit groups (260 bits), which leaves 4 padding bits that must be
        // zero.
        byte[] puzzleHash = fromFiveBitGroups(bech32.data);
        if (puzzleHash.length != 32) {
            throw new AddressFormatException("Wrong puzzle hash length: " + puzzleHash.length);
        }
        return puzzleHash;
    }

    /**
     * Regroups 5-bit values into bytes; leftover bits must be fewer than five and all zero.
     */
    private static byte[] fromFiveBitGroups(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0;
        int bits = 0;
        for (byte value : data) {
            // Only the low bits of acc are ever read, so bits shifted out past 32 do no harm.
            acc = (acc << 5) | (value & 0x1f);
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.write((acc >> bits) & 0xff);
            }
        }
        // Five or more leftover bits would be a whole unused group.
        if (bits >= 5 || (acc & ((1 << bits) - 1)) != 0) {
            throw new AddressFormatException("Invalid padding");
        }
        return out.toByteArray();
    }
}
