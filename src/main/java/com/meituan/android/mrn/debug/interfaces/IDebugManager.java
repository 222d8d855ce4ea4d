/*
 * Declares the debug operations that the engine and containers call, obtained through
 * MRNDebugManagerFactory.getDebugManager(); in an app without the debug kit, every query answers
 * false or null and every action does nothing.
 */
package com.meituan.android.mrn.debug.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;

/**
 * The debug kit's manager, as the engine and containers ask it.
 */
public interface IDebugManager {

    void init();

    boolean isEnableGlobalBundleDebugHost(String bundleName);

    String getDebugServerHost(String bundleName);

    /** The local bundle server's host and port ("host:port"), or null when none is set. */
    String getDefaultDebugHost();

    String getServerComponentName();

    boolean disableEngineReuse();

    boolean isDebugLocked(String bundleName, String protocolVersion);

    boolean isBundleLocked(String bundleName, String protocolVersion);

    void openDebugKit(MRNSceneCompatDelegate delegate);

    void closeDebugKit(MRNSceneCompatDelegate delegate);

    void reportPageBundleInfoQA(ReactInstanceManager manager);

    void startDebugPage(Context context);

    /**
     * Callers must handle JSONException and IOException, although the no-kit manager's version
     * declares neither and returns at once.
     */
    void jumpByUrl(Context context, Class<? extends Activity> clazz, String mrnUrl, Map<String, Object> bundleMap) throws JSONException, IOException;

    void addDebug(Context context, Intent intent);

    void attachFmpView(Activity activity, FsRenderTimeMonitor monitor);

    void detachFmpView(Activity activity, FsRenderTimeMonitor monitor);

    void lockSpecifiedBundle(String bundleName, String protocolVersion, String host);

    /**
     * The Observable form of lockSpecifiedBundle; without the debug kit it emits an error instead
     * of a bundle, so subscribers need an error handler.
     */
    Observable<MRNBundle> lockSpecifiedBundleR(String bundleName, String protocolVersion, String host);
}
