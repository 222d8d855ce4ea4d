/*
 * Package-private static helpers: a byte prefix match, quiet close and sleep, null-or-empty
 * checks, a millisecond clock, and null-safe equality.
 */
package com.sankuai.erp.device;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Utils {

    private static final Logger logger = LoggerFactory.getLogger("dcb.Utils");


    /**
     * Compares only the first min(buffer length, prefix length, length) bytes. For example, a
     * 1-byte buffer equal to prefix[0] with length 3 returns true, and an empty buffer also
     * returns true. A null on either side returns false.
     */
    public static boolean matchPrefix(byte[] buffer, byte[] prefix,
                                      int length) {
        if (buffer != null && prefix != null) {
            int count =
                    Math.min(Math.min(buffer.length, prefix.length), length);
            for (int i = 0; i < count; ++i) {
                if (buffer[i] != prefix[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * An IOException from close is printed and swallowed, and a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A zero or negative duration returns at once. An interruption is logged and the method
     * returns early without throwing.
     */
    public static void safeSleep(long milliseconds) {
        if (milliseconds > 0) {
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException e) {
                logger.warn("safeSleep error", e);
            }
        }
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }


    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }


    /**
     * Derived from nanoTime, so it counts milliseconds from an arbitrary origin rather than
     * wall-clock time. It is only meaningful as the difference between two readings.
     */
    public static long currentTimeMillis() {
        return System.nanoTime() / (1000L * 1000L);
    }


    /**
     * Two nulls count as equal. Otherwise the first argument's equals decides.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
