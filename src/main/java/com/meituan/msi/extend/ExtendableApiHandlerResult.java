/*
 * Pairs a success flag, false by default, with an optional value of type T.
 */
package com.meituan.msi.extend;

public class ExtendableApiHandlerResult<T> {
    public boolean success = false;
    public T value;

    public ExtendableApiHandlerResult() {
    }

    public ExtendableApiHandlerResult(boolean success) {
        this.success = success;
    }
}
