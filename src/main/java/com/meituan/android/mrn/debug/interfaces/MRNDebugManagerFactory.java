/*
 * Lazily creates one process-wide debug manager on first request, by reflection so the debug kit
 * need not be on the class path. The double-checked lock on the class, with a volatile field, lets
 * concurrent first callers build only one manager, and each of them sees it fully constructed.
 * When the class or its Context constructor cannot be loaded or invoked, the fallback
 * NoDebugManager is cached instead, so the lookup is never retried.
 */
package com.meituan.android.mrn.debug.interfaces;

import android.content.Context;

import com.meituan.android.mrn.common.AppContextGetter;

/**
 * Hands out the debug kit's manager: MRNDebugManagerImpl where the app holds the debug kit (it is
 * loaded by name), else one that knows no debug host.
 */
public class MRNDebugManagerFactory {

    /**
     * Loaded by name only: the implementation needs a public constructor taking a Context, which
     * receives the application context.
     */
    private static final String DEBUG_MANAGER_CLASS = "com.meituan.android.mrn.debug.MRNDebugManagerImpl";

    private static volatile IDebugManager debugManager;

    public static IDebugManager getDebugManager() {
        // The first, unlocked check keeps later calls free of synchronization once the field is
        // set.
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
            // LinkageError is caught as well as Exception because a class that is present but
            // missing its dependencies fails with NoClassDefFoundError rather than an exception; a
            // ClassCastException from a class of the wrong type also lands in the fallback.
            return (IDebugManager) Class.forName(DEBUG_MANAGER_CLASS).getConstructor(Context.class)
                    .newInstance(AppContextGetter.getAppContext());
        } catch (Exception | LinkageError e) {
            return new NoDebugManager();
        }
    }

    /** The manager of an app without the debug kit: no debug hosts, nothing locked, no kit to show. */
    private static class NoDebugManager implements IDebugManager {
        @Override public void init() { }
        @Override public boolean isEnableGlobalBundleDebugHost(String bundleName) { return false; }
        @Override public String getDebugServerHost(String bundleName) { return null; }
        @Override public String getDefaultDebugHost() { return null; }
        @Override public String getServerComponentName() { return null; }
        @Override public boolean disableEngineReuse() { return false; }
        @Override public boolean isDebugLocked(String bundleName, String protocolVersion) { return false; }
        @Override public boolean isBundleLocked(String bundleName, String protocolVersion) { return false; }
        @Override public void openDebugKit(com.meituan.android.mrn.container.MRNSceneCompatDelegate delegate) { }
        @Override public void closeDebugKit(com.meituan.android.mrn.container.MRNSceneCompatDelegate delegate) { }
        @Override public void reportPageBundleInfoQA(com.facebook.react.ReactInstanceManager manager) { }
        @Override public void startDebugPage(Context context) { }
        @Override public void jumpByUrl(Context context, Class<? extends android.app.Activity> clazz, String mrnUrl, java.util.Map<String, Object> bundleMap) { }
        @Override public void addDebug(Context context, android.content.Intent intent) { }
        @Override public void attachFmpView(android.app.Activity activity, com.meituan.android.mrn.monitor.FsRenderTimeMonitor monitor) { }
        @Override public void detachFmpView(android.app.Activity activity, com.meituan.android.mrn.monitor.FsRenderTimeMonitor monitor) { }
        @Override public void lockSpecifiedBundle(String bundleName, String protocolVersion, String host) { }
        @Override public rx.Observable<com.meituan.android.mrn.engine.MRNBundle> lockSpecifiedBundleR(String bundleName, String protocolVersion, String host) {
            // Errors rather than emitting nothing, so a subscriber learns that no bundle will
            // come.
            return rx.Observable.error(new IllegalStateException("the app has no MRN debug kit"));
        }
    }
}
