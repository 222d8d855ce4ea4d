package com.meituan.android.yoda.config;

import com.meituan.android.yoda.util.Consts;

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
}
