/*
 * Carries a hook's outcome as a value plus a skipOriginal flag; the factories give either a value
 * with the flag false or the flag true with no value.
 */
package com.sankuai.waimai.manipulator.runtime;

public class MethodEntryHook<T> {

    public T value;
    public boolean skipOriginal;

    private MethodEntryHook(boolean skipOriginal) {
        this.skipOriginal = skipOriginal;
    }

    public MethodEntryHook(T value) {
        this.value = value;
        this.skipOriginal = false;
    }

    public static <T> MethodEntryHook<T> empty() {
        return of(null);
    }

    public static <T> MethodEntryHook<T> of(T value) {
        return new MethodEntryHook<>(value);
    }

    public static <T> MethodEntryHook<T> skipped() {
        // The only factory that sets skipOriginal to true; value is left null.
        return new MethodEntryHook<>(true);
    }
}
