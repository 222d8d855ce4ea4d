package com.meituan.android.mrn.debug.interfaces;

import android.content.Context;

import com.meituan.android.mrn.common.AppContextGetter;

/**
 * Hands out the debug kit's manager: MRNDebugManagerImpl where the app holds the debug kit (it is
 * loaded by name), else one that knows no debug host.
 */
public class MRNDebugManagerFactory {

    private static final String DEBUG_MANAGER_CLASS = "com.meituan.android.mrn.debug.MRNDebugManagerImpl";

    private static volatile IDebugManager debugManager;

    public static IDebugManager getDebugManager() {
        if (debugManager == null) {
            synchronized (MRNDebugManagerFactory.class) {
                if (debugManager == null) {
                    debugManager = createDebugManager();
                }
            }
        }
        return debugManager;
    }

    private static IDebugManager createDebugManager() {
        try {
            return (IDebugManager) Class.forName(DEBUG_MANAGER_CLASS).getConstructor(Context.class)
                    .newInstance(AppContextGetter.getAppContext());
        } catch (Exception | LinkageError e) {
            return new IDebugManager() {
                @Override
                public String getDefaultDebugHost() {
                    return null;
                }
            };
        }
    }
}
