package com.sankuai.meituan.location.collector.utils;

/**
 * Picks the charset an SSID's raw bytes were written in: UTF-8 when the first length bytes are
 * well-formed UTF-8, otherwise GBK.
 */
public class CharsetUtils {

    public static String detectCharset(byte[] bytes, int length) {
        int i = 0;
        while (i < length) {
            int b = bytes[i] & 0xff;
            int follow;
            if (b < 0x80) {
                follow = 0;
            } else if (b >= 0xc2 && b <= 0xdf) {
                follow = 1;
            } else if (b >= 0xe0 && b <= 0xef) {
                follow = 2;
            } else if (b >= 0xf0 && b <= 0xf4) {
                follow = 3;
            } else {
                return "GBK";
            }
            if (i + follow >= length) {
                return "GBK";
            }
            for (int k = 1; k <= follow; k++) {
                if ((bytes[i + k] & 0xc0) != 0x80) {
                    return "GBK";
                }
            }
            i += follow + 1;
        }
        return "UTF-8";
    }
}
