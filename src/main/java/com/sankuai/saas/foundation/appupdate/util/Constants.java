/*
 * Shared settings for the update module. Both fields are public non-final statics that the static
 * block fills, so other code can replace them at runtime.
 */
package com.sankuai.saas.foundation.appupdate.util;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.appupdate.AppUpdateHookHandler;
import com.sankuai.saas.foundation.appupdate.compat.IAppUpdateHookHandler;

public class Constants {

    public static final String LOG_SCENE = "appupdate";

    public static IAppUpdateHookHandler HOOK_HANDLER;

    public static @Nullable String SIGN_MD5;

    static {
        HOOK_HANDLER = new AppUpdateHookHandler();
        SIGN_MD5 = "638c81261479c2104ede3f2518e91725";
    }
}
