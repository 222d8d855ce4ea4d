/*
 * Reports an intercepted passport request as an IOException, so it flows through ordinary I/O
 * error handling; the constructors that take no message load one from the passport_tips_io_error
 * string resource.
 */
package com.meituan.passport.exception;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.R;
import com.meituan.passport.utils.Utils;

import java.io.IOException;

public class PassportInterceptException extends IOException {
    /**
     * The resource lookup runs at construction time, using whatever context ContextSingleton
     * returns at that moment.
     */
    public PassportInterceptException() {
        super(Utils.getString(ContextSingleton.getContext(), R.string.passport_tips_io_error));
    }

    public PassportInterceptException(String str) {
        super(str);
    }

    public PassportInterceptException(String str, Throwable th) {
        super(str, th);
    }

    /**
     * Keeps the cause for stack traces, but the message comes from the resource rather than from
     * the cause.
     */
    public PassportInterceptException(Throwable th) {
        super(Utils.getString(ContextSingleton.getContext(), R.string.passport_tips_io_error), th);
    }
}
