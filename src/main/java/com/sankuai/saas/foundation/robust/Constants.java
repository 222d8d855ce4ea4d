/*
 * Shared values for the robust package: a fixed log scene name, a public mutable hook handler
 * field that starts as null, and a mutable channel string.
 */
package com.sankuai.saas.foundation.robust;

import com.sankuai.saas.foundation.robust.compat.IRobustHookHandler;

public final class Constants {

    /**
     * 私有构造器，禁止实例化
     */
    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }


    public static final String LOG_SCENE = "robust";
    public static IRobustHookHandler HOOK_HANDLER;
    public static String ROBUST_CHANNEL = "";
}
