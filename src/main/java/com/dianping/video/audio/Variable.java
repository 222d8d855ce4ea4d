package com.dianping.video.audio;

import java.nio.ByteOrder;

/**
 * Holds shared, writable static settings; BIG_ENDIAN is set once, at class load, from the
 * platform's native byte order.
 */
public class Variable {
    public static String cacheDir;
    public static String tempDir;
    public static boolean BIG_ENDIAN;

    static {
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            BIG_ENDIAN = true;
        } else {
            BIG_ENDIAN = false;
        }
    }
}
