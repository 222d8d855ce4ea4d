// Stand-in for the page-render monitor's entry point: remembers the host shell it was started with; nothing is measured.
package com.meituan.android.common.weaver.impl;

import android.content.Context;

import com.meituan.android.common.weaver.impl.shellcommon.CommonShell;

public final class WeaverProxy {

    private static volatile CommonShell sShell;

    private WeaverProxy() {
    }

    public static void init(Context context, CommonShell shell) {
        sShell = shell;
    }

    public static boolean isInitialized() {
        return sShell != null;
    }
}
