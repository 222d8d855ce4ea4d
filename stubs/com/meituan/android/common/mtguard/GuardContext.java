// Stand-in for the security SDK's context holder: the app context that MTGuard.init was given.
package com.meituan.android.common.mtguard;

import android.content.Context;

public class GuardContext {
    public static volatile Context appContext;
}
