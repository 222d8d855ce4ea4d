/*
 * Keeps one process-wide listener and forwards reported JSON exceptions to it with CODE_DEFAULT.
 * It returns the same exception so callers can write throw reportException(e).
 */
package com.meituan.banma.base.common.utils.exception;

import com.meituan.banma.base.common.utils.BmJsonException;

public class UtilExceptionHandler {
    public static final int CODE_DEFAULT = 1;

    /**
     * Stays null until setListener runs; exceptions reported before then reach no one.
     */
    private static IUtilExceptionListener listener;

    public static BmJsonException reportException(BmJsonException e) {
        if (listener != null) {
            listener.onException(CODE_DEFAULT, e);
        }
        return e;
    }

    public static void setListener(IUtilExceptionListener listener) {
        UtilExceptionHandler.listener = listener;
    }
}
