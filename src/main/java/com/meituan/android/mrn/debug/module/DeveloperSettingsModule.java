/*
 * Exposes developer-tool controls for one React Native bundle to JavaScript, looking up that
 * bundle's instance by name on every call. Each working bridged method resolves the bundle name
 * through getReactInstanceManager, getDevSupportManager and, for readers, getDeveloperSettings,
 * and rejects with "NULL_POINTER" when that chain yields null. Most setters switch dev support on
 * and apply the change on the UI queue thread, settling the promise from there.
 * setHotModuleReplacementEnabled and the readers work on the calling thread instead. getConstants
 * publishes the storage key names for debug switches, which getSwitchStatusFromLocal can read back
 * from local storage.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.devsupport.DevInternalSettings;
import com.facebook.react.devsupport.MRNDevSupportManagerImpl;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerPanelManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class DeveloperSettingsModule extends ReactContextBaseJavaModule {
    /**
     * Name JavaScript uses to reach this module; getName returns it.
     */
    public static final String MODULE_NAME = "DeveloperSettingsModule";
    /**
     * These four keys are also published through getConstants, so native code and JavaScript refer
     * to the same storage entries; any of them can be passed to getSwitchStatusFromLocal.
     */
    public static final String KEY_REMOTE_JS_DEBUG_ENABLED = "debug_RemoteJSDebugEnabled";
    public static final String KEY_FPS_DEBUG_ENABLED = "debug_FpsDebugEnabled";
    public static final String KEY_RELOAD_ON_JS_CHANGE_ENABLED = "debug_ReloadOnJSChangeEnabled";
    public static final String KEY_HOT_MODULE_REPLACEMENT_ENABLED = "debug_HotModuleReplacementEnabled";

    public DeveloperSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Builds a new map on each call from JavaScript-visible constant names to storage key strings;
     * the last debug keys reuse the class constants so both sides stay in step.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> res = new HashMap<>();

        res.put("STORAGE_KEY_DEBUG_KIT", "mrn_debug_kit");

        res.put("STORAGE_KEY_FLIPPER_ENABLE", "flipper_enable");

        res.put("STORAGE_KEY_FSPDEV_ENABLE", "fsp_dev_enable");

        res.put("STORAGE_KEY_SHOW_DEBUG_KIT_IN_FRAGMENT", "mrn_show_debug_kit_in_fragment");

        res.put("STORAGE_KEY_GLOBAL_BUNDLE_DEBUG_HOST_ENABLED", "global_bundle_debug_host_enabled");

        res.put("STORAGE_KEY_SPECIFIC_BUNDLE_DEBUG_HOST_ENABLED", "specific_bundle_debug_host_enabled");

        res.put("STORAGE_KEY_GLOBAL_BUNDLE_DEBUG_HOST", "global_bundle_debug_host");

        res.put("STORAGE_KEY_SERVER_HOST", "debug_http_host");

        res.put("STORAGE_KEY_REMOTE_JS_DEBUG_ENABLED", KEY_REMOTE_JS_DEBUG_ENABLED);

        res.put("STORAGE_KEY_FPS_DEBUG_ENABLED", KEY_FPS_DEBUG_ENABLED);

        res.put("STORAGE_KEY_RELOAD_ON_JS_CHANGE_ENABLED", KEY_RELOAD_ON_JS_CHANGE_ENABLED);

        res.put("STORAGE_KEY_HOT_MODULE_REPLACEMENT_ENABLED", KEY_HOT_MODULE_REPLACEMENT_ENABLED);

        res.put("STORAGE_KEY_DISABLE_ENGINE_REUSE", "mrn_disable_engine_reuse");

        return res;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * When the requested state already matches, resolves true at once without posting anything.
     * Otherwise the change is posted to the UI queue thread and the promise resolves only after it
     * has been applied there. Exceptions thrown while looking up or posting reject the promise;
     * the posted Runnable runs after this try block has returned.
     */
    @ReactMethod
    public void setDevSupportEnabled(final String bundleName, final boolean enabled, final Promise promise) {
        try {
            final DevSupportManager devSupportManager = getDevSupportManager(bundleName);
            if (devSupportManager == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            // Example: enabled is true and dev support is already on, so the promise resolves true
            // here.
            if (devSupportManager.getDevSupportEnabled() == enabled) {
                promise.resolve(true);
                return;
            }
            getReactApplicationContext().runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    devSupportManager.setDevSupportEnabled(enabled);
                    promise.resolve(true);
                }
            });
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Reads the flag on the calling thread and resolves it as a boolean.
     */
    @ReactMethod
    public void isDevSupportEnabled(final String bundleName, final Promise promise) {
        try {
            final DevSupportManager devSupportManager = getDevSupportManager(bundleName);
            if (devSupportManager == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            promise.resolve(devSupportManager.getDevSupportEnabled());
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Resolves true right after posting, so the promise confirms only that the reload was
     * scheduled, not that it finished. Within the posted Runnable dev support is switched on
     * before handleReloadJS, so the reload runs with dev support enabled.
     */
    @ReactMethod
    public void reloadJS(final String bundleName, final Promise promise) {
        try {
            final DevSupportManager devSupportManager = getDevSupportManager(bundleName);
            if (devSupportManager == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            getReactApplicationContext().runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    devSupportManager.setDevSupportEnabled(true);
                    devSupportManager.handleReloadJS();
                }
            });
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * On the UI queue thread: enables dev support, applies the flag, resolves true, then passes
     * the same flag to MRNDebuggerPanelManager for this bundle, so the panel follows the requested
     * state.
     */
    @ReactMethod
    public void setRemoteJSDebugEnabled(final String bundleName, final boolean enabled, final Promise promise) {
        try {
            final DevSupportManager devSupportManager = getDevSupportManager(bundleName);
            if (devSupportManager == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            getReactApplicationContext().runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    devSupportManager.setDevSupportEnabled(true);
                    devSupportManager.setRemoteJSDebugEnabled(enabled);
                    promise.resolve(true);
                    MRNDebuggerPanelManager.setPanelEnabled(enabled, getReactApplicationContext(), bundleName);
                }
            });
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Besides resolving the value of i(), passes it to MRNDebuggerPanelManager, so a query also
     * brings the debugger panel in line with the stored setting.
     */
    @ReactMethod
    public void isRemoteJSDebugEnabled(String bundleName, Promise promise) {
        try {
            final DeveloperSettings developerSettings = getDeveloperSettings(bundleName);
            if (developerSettings == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            boolean enabled = developerSettings.i();
            MRNDebuggerPanelManager.setPanelEnabled(enabled, getReactApplicationContext(), bundleName);
            promise.resolve(enabled);
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Same sequence as setRemoteJSDebugEnabled without the panel update; the promise resolves on
     * the UI queue thread once the flag is applied.
     */
    @ReactMethod
    public void setFpsDebugEnabled(final String bundleName, final boolean enabled, final Promise promise) {
        try {
            final DevSupportManager devSupportManager = getDevSupportManager(bundleName);
            if (devSupportManager == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            getReactApplicationContext().runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    devSupportManager.setDevSupportEnabled(true);
                    devSupportManager.setFpsDebugEnabled(enabled);
                    promise.resolve(true);
                }
            });
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Resolves the value of b() from the bundle's settings, read on the calling thread.
     */
    @ReactMethod
    public void isFpsDebugEnabled(String bundleName, Promise promise) {
        try {
            DeveloperSettings developerSettings = getDeveloperSettings(bundleName);
            if (developerSettings == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            promise.resolve(developerSettings.b());
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * The manager is cast to MRNDevSupportManagerImpl inside the posted Runnable, so toggling the
     * inspector requires that implementation.
     */
    @ReactMethod
    public void setElementInspectorEnabled(final String bundleName, final boolean enabled, final Promise promise) {
        try {
            final DevSupportManager devSupportManager = getDevSupportManager(bundleName);
            if (devSupportManager == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            getReactApplicationContext().runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    devSupportManager.setDevSupportEnabled(true);
                    ((MRNDevSupportManagerImpl) devSupportManager).toggleElementInspector(enabled);
                    promise.resolve(true);
                }
            });
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Resolves the value of g() from the bundle's settings, read on the calling thread.
     */
    @ReactMethod
    public void isElementInspectorEnabled(String bundleName, Promise promise) {
        try {
            DeveloperSettings developerSettings = getDeveloperSettings(bundleName);
            if (developerSettings == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            promise.resolve(developerSettings.g());
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Both reload-on-change methods stay registered with the bridge but always reject with
     * UnsupportedOperationException; the matching storage key is still published in getConstants.
     */
    @ReactMethod
    @Deprecated
    public void setReloadOnJSChangeEnabled(String bundleName, boolean enabled, Promise promise) {
        promise.reject(new UnsupportedOperationException());
    }

    @ReactMethod
    @Deprecated
    public void isReloadOnJSChangeEnabled(String bundleName, Promise promise) {
        promise.reject(new UnsupportedOperationException());
    }


    /**
     * Unlike the other setters, switches dev support on and applies the change directly on the
     * bridge call thread, resolving true right after.
     */
    @ReactMethod
    public void setHotModuleReplacementEnabled(String bundleName, boolean enabled, Promise promise) {
        try {
            DevSupportManager devSupportManager = getDevSupportManager(bundleName);
            if (devSupportManager == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            devSupportManager.setDevSupportEnabled(true);
            devSupportManager.setHotModuleReplacementEnabled(enabled);
            promise.resolve(true);
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Resolves the value of f(); getDeveloperSettings already returns DevInternalSettings, so no
     * cast is needed here.
     */
    @ReactMethod
    public void isHotModuleReplacementEnabled(String bundleName, Promise promise) {
        try {
            DevInternalSettings developerSettings = getDeveloperSettings(bundleName);
            if (developerSettings == null) {
                promise.reject("NULL_POINTER", "DevSupportManager is null");
                return;
            }
            promise.resolve(developerSettings.f());
        } catch (Throwable tr) {
            promise.reject(tr);
            tr.printStackTrace();
        }
    }

    /**
     * Always rejects with UnsupportedOperationException.
     */
    @ReactMethod
    public void handlePokeSamplingProfiler(String bundleName, Promise promise) {
        promise.reject(new UnsupportedOperationException());
    }


    /**
     * Looks the bundle up in the shared MRNInstanceManager; returns null when no instance is
     * registered under that name.
     */
    public static ReactInstanceManager getReactInstanceManager(String bundleName) {
        MRNInstance mrnInstance = MRNInstanceManager.getInstance().getMRNInstance(bundleName);
        if (mrnInstance == null) {
            return null;
        }
        return mrnInstance.getReactInstanceManager();
    }

    /**
     * Null propagates from a missing instance or manager, and the bridged methods turn that into a
     * "NULL_POINTER" rejection.
     */
    public static DevSupportManager getDevSupportManager(String bundleName) {
        ReactInstanceManager reactInstanceManager = getReactInstanceManager(bundleName);
        if (reactInstanceManager == null) {
            return null;
        }
        return reactInstanceManager.getDevSupportManager();
    }

    /**
     * Casts the manager's settings to DevInternalSettings, which every reader relies on; returns
     * null when there is no manager.
     */
    private static DevInternalSettings getDeveloperSettings(String bundleName) {
        DevSupportManager devSupportManager = getDevSupportManager(bundleName);
        if (devSupportManager == null) {
            return null;
        }
        return (DevInternalSettings) devSupportManager.getDevSettings();
    }

    /**
     * Reads through the application context from AppContextGetter rather than the React context,
     * so it can be called statically without a module instance; defaultValue is handed straight to
     * the storage lookup.
     */
    public static boolean getSwitchStatusFromLocal(String key, boolean defaultValue) {
        return MRNCIPStorageCenter.getBoolean2(AppContextGetter.getAppContext(), key, defaultValue);
    }

}
