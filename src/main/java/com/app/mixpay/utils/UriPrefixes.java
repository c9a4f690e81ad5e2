package com.app.mixpay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup table from a one-byte code to the URI prefix placed before the rest of the text.
 */
public class UriPrefixes {
    /**
     * Keys are Byte, so lookups must pass a byte. An int key would box to Integer and never match.
     * The map is mutable and shared by everyone who uses it.
     */
    public static final Map<Byte, String> PREFIXES = new HashMap<>();
    static {
        // Code 0 maps to an empty prefix, so the text is used exactly as stored.
        PREFIXES.put((byte) 0, ""); // 0x00 - no prefix
        PREFIXES.put((byte) 1, "http://www."); // 0x01 - http://www.
        PREFIXES.put((byte) 2, "https://www."); // 0x02 - https://www.
        PREFIXES.put((byte) 3, "http://"); // 0x03 - http://
        PREFIXES.put((byte) 4, "https://"); // 0x04 - https://
        PREFIXES.put((byte) 5, "tel:"); // 0x05 - tel:
        PREFIXES.put((byte) 6, "mailto:"); // 0x06 - mailto:
        PREFIXES.put((byte) 7, "ftp://anonymous:anonymous@"); // 0x07 - ftp://anonymous:anonymous@
        PREFIXES.put((byte) 8, "ftp://ftp."); // 0x08 - ftp://ftp.
        PREFIXES.put((byte) 9, "ftps://"); // 0x09 - ftps://
        PREFIXES.put((byte) 10, "sftp://"); // 0x0A - sftp://
        PREFIXES.put((byte) 11, "smb://"); // 0x0B - smb://
        PREFIXES.put((byte) 12, "nfs://"); // 0x0C - nfs://
        PREFIXES.put((byte) 13, "ftp://"); // 0x0D - ftp://
        PREFIXES.put((byte) 14, "dav://"); // 0x0E - dav://
        PREFIXES.put((byte) 15, "news:"); // 0x0F - news:
        PREFIXES.put((byte) 16, "telnet://"); // 0x10 - telnet://
        PREFIXES.put((byte) 17, "imap:"); // 0x11 - imap:
        PREFIXES.put((byte) 18, "rtsp://"); // 0x12 - rtsp://
        PREFIXES.put((byte) 19, "urn:"); // 0x13 - urn:
        PREFIXES.put((byte) 20, "pop:"); // 0x14 - pop:
        PREFIXES.put((byte) 21, "sip:"); // 0x15 - sip:
        PREFIXES.put((byte) 22, "sips:"); // 0x16 - sips:
        PREFIXES.put((byte) 23, "tftp:"); // 0x17 - tftp:
        PREFIXES.put((byte) 24, "btspp://"); // 0x18 - btspp://
        PREFIXES.put((byte) 25, "btl2cap://"); // 0x19 - btl2cap://
        PREFIXES.put((byte) 26, "btgoep://"); // 0x1A - btgoep://
        PREFIXES.put((byte) 27, "tcpobex://"); // 0x1B - tcpobex://
        PREFIXES.put((byte) 28, "irdaobex://"); // 0x1C - irdaobex://
        PREFIXES.put((byte) 29, "file://"); // 0x1D - file://
        PREFIXES.put((byte) 30, "urn:epc:id:"); // 0x1E - urn:epc:id:
        PREFIXES.put((byte) 31, "urn:epc:tag:"); // 0x1F - urn:epc:tag:
        PREFIXES.put((byte) 32, "urn:epc:pat:"); // 0x20 - urn:epc:pat:
        PREFIXES.put((byte) 33, "urn:epc:raw:"); // 0x21 - urn:epc:raw:
        PREFIXES.put((byte) 34, "urn:epc:"); // 0x22 - urn:epc:
        PREFIXES.put((byte) 35, "urn:nfc:"); // 0x23 - urn:nfc:
    }
}
