package com.meituan.android.yoda.config;

import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Consts;
import com.meituan.android.yoda.util.Utils;

/**
 * Which server error codes end a verification for good (too many tries, the verification expired
 * or was refused): the page can't be retried and the caller gets the error.
 */
public final class Strategy {
    private Strategy() {
    }

    public static boolean isFailCode(int code) {
        return code == Consts.ERROR_CODE_121000 || code == Consts.ERROR_CODE_121234
                || code == Consts.ERROR_CODE_121235 || code == Consts.ERROR_CODE_1210000;
    }

    /** The request got no answer from the server (no connection, a broken reply). */
    public static boolean isNetworkError(Error error) {
        return error != null && error.code == Utils.DEFAULT_ERROR_CODE;
    }

    /** An error that ends the verification shows its icons with the message (the face pages' dialogs). */
    public static boolean needsIcons(int code) {
        return isFailCode(code);
    }
}
