/*
 * Thin wrapper over Objects.requireNonNull that throws NullPointerException with the given message
 * when obj is null.
 */
package com.sankuai.peripheral.util;

import java.util.Objects;

/**
 * Description : 非空判定
 */
public class Nulls {
    private Nulls() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    public static void requireNonNull(Object obj, String message) {
        Objects.requireNonNull(obj, message);
    }
}
