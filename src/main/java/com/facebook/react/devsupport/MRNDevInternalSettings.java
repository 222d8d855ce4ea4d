/*
 * Dev settings that keep JS dev mode, minify and animations in a CIP storage. FPS, hot reload,
 * inspector and remote debug flags live only in fields of this instance and start false. The
 * instance registers itself as a storage listener. When the storage reports a change to the dev
 * mode or minify key, the DevInternalSettings listener gets onInternalSettingsChanged.
 * unregisterStorageListener ends that registration; the dev support manager calls it when a React
 * instance is destroyed.
 */
package com.facebook.react.devsupport;

import android.content.Context;

import com.facebook.react.common.ReactCIPStorageCenter;
import com.facebook.react.packagerconnection.PackagerConnectionSettings;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;

public class MRNDevInternalSettings extends DevInternalSettings implements ICIPStorageChangeListener {

    private final static String JS_DEV_MODE_KEY = "js_dev_mode_debug";
    private final static String JS_MINIFY_KEY = "js_minify_debug";
    private final static String ANIMATIONS_KEY = "animations_debug";
    /**
     * The in-memory flags are not persisted, so each new instance starts with all of them false
     * until set again.
     */
    private boolean fpsDebugEnabled = false;
    private boolean hotModuleReplacementEnabled = false;
    private boolean elementInspectorEnabled = false;
    private boolean remoteJSDebugEnabled = false;


    private final CIPStorageCenter mSharedPreferences;
    private final PackagerConnectionSettings mPackagerConnectionSettings;
    private final DevInternalSettings.Listener mListener;

    public MRNDevInternalSettings(Context context, DevInternalSettings.Listener listener) {
        super(context, listener);
        this.mListener = listener;
        mSharedPreferences = ReactCIPStorageCenter.a(context);
        // From here on, storage changes call onKeyChanged on this object until
        // unregisterStorageListener runs.
        mSharedPreferences.registerCIPStorageChangeListener(this);
        mPackagerConnectionSettings = new MRNPackagerConnectionSettings(context);
    }

    @Override
    public PackagerConnectionSettings getPackagerConnectionSettings() {
        return mPackagerConnectionSettings;
    }

    @Override
    public boolean isFpsDebugEnabled() {
        return fpsDebugEnabled;
    }

    @Override
    public void setFpsDebugEnabled(boolean fpsDebugEnabled) {
        this.fpsDebugEnabled = fpsDebugEnabled;
    }

    @Override
    public boolean isAnimationsDebugEnabled() {
        return mSharedPreferences.getBoolean(ANIMATIONS_KEY, false);
    }

    @Override
    public boolean isJSDevModeEnabled() {
        // Defaults to true when the key has never been written.
        return mSharedPreferences.getBoolean(JS_DEV_MODE_KEY, true);
    }

    /**
     * 写入存储后由{@link #onKeyChanged}回调onInternalSettingsChanged
     */
    @Override
    public void setJSDevModeEnabled(boolean enabled) {
        // There is no direct listener call here; the notification arrives when the storage calls
        // onKeyChanged for this key.
        mSharedPreferences.setBoolean(JS_DEV_MODE_KEY, enabled);
    }

    @Override
    public boolean isJSMinifyEnabled() {
        return mSharedPreferences.getBoolean(JS_MINIFY_KEY, false);
    }


    /**
     * 由CIPStorageCenter回调
     * 只处理JS_DEV_MODE_KEY,JS_MINIFY_KEY的改变
     */
    @Override
    public void onKeyChanged(String storeName, CIPStorageConfig cipStorageConfig, String key) {
        if (mListener != null) {
            // Only these two keys notify; a change to the animations key or any other key is
            // ignored.
            if (JS_DEV_MODE_KEY.equals(key) || JS_MINIFY_KEY.equals(key)) {
                mListener.onInternalSettingsChanged();
            }
        }
    }

    @Override
    public void onStorageOpened(String s, CIPStorageConfig cipStorageConfig) {

    }


    @Override
    public boolean isHotModuleReplacementEnabled() {
        return hotModuleReplacementEnabled;
    }

    @Override
    public void setHotModuleReplacementEnabled(boolean enabled) {
        // The listener is notified only when the value differs, for example false to true, and it
        // runs before the field is assigned, so it still reads the old value.
        if (mListener != null && enabled != hotModuleReplacementEnabled) {
            mListener.onInternalSettingsChanged();
        }
        hotModuleReplacementEnabled = enabled;
    }

    @Override
    public boolean isElementInspectorEnabled() {

        return elementInspectorEnabled;
    }

    @Override
    public void setElementInspectorEnabled(boolean enabled) {
        // Unlike hot reload, this setter notifies no listener.
        elementInspectorEnabled = enabled;
    }

    @Override
    public boolean isRemoteJSDebugEnabled() {
        return remoteJSDebugEnabled;
    }

    @Override
    public void setRemoteJSDebugEnabled(boolean enabled) {
        remoteJSDebugEnabled = enabled;
    }


    /**
     * Safe to call more than once; the field is final and set in the constructor.
     */
    public void unregisterStorageListener() {
        if (mSharedPreferences != null) {
            mSharedPreferences.unregisterCIPStorageChangeListener(this);
        }
    }

    @Override
    public boolean h() {
        return false;
    }

    @Override
    public boolean j() {
        // Always false, so the manager constructor's j() check never toggles the sampling
        // profiler.
        return false;
    }
}
