// Stand-in for the Huawei receiver-whitelist fix: the fix patches a verifier found only in Huawei ROMs; on other devices there is nothing to patch.
package com.llew.huawei.verifier;

import android.app.Application;

public final class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Application application) {
    }
}
