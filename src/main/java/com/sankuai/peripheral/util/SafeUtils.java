/*
 * Two close helpers that differ only in reporting: both skip null and swallow IOException,
 * closeQuietly silently and close after printing the stack trace.
 */
package com.sankuai.peripheral.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 安全地关闭资源
 */
public class SafeUtils {
    private SafeUtils() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    /**
     * 关闭资源，忽略 null 与关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught here and below; a RuntimeException thrown by close still
            // reaches the caller.
            closeable.close();
        } catch (IOException ignored) {
            // 关闭失败不影响调用方
        }
    }

    /**
     * 关闭资源，忽略 null，关闭异常打印后不再抛出
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
