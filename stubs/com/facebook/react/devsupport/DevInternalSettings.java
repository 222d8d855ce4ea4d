// Stand-in for React Native's developer settings of one instance (kept in memory here; there is no
// packager to reload from, so a change is only handed to the listener).
package com.facebook.react.devsupport;

import android.content.Context;

import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.facebook.react.packagerconnection.PackagerConnectionSettings;

public class DevInternalSettings implements DeveloperSettings {

    /** Told when a setting that needs a reload changes. */
    public interface Listener {
        void onInternalSettingsChanged();
    }

    private final PackagerConnectionSettings mPackagerConnectionSettings;
    private boolean mFpsDebugEnabled;
    private boolean mJSDevModeEnabled = true;
    private boolean mHotModuleReplacementEnabled;
    private boolean mElementInspectorEnabled;
    private boolean mRemoteJSDebugEnabled;

    public DevInternalSettings(Context context, Listener listener) {
        mPackagerConnectionSettings = new PackagerConnectionSettings(context);
    }

    public PackagerConnectionSettings getPackagerConnectionSettings() {
        return mPackagerConnectionSettings;
    }

    public boolean isFpsDebugEnabled() {
        return mFpsDebugEnabled;
    }

    public void setFpsDebugEnabled(boolean enabled) {
        mFpsDebugEnabled = enabled;
    }

    public boolean isAnimationsDebugEnabled() {
        return false;
    }

    public boolean isJSDevModeEnabled() {
        return mJSDevModeEnabled;
    }

    public void setJSDevModeEnabled(boolean enabled) {
        mJSDevModeEnabled = enabled;
    }

    public boolean isJSMinifyEnabled() {
        return false;
    }

    public boolean isHotModuleReplacementEnabled() {
        return mHotModuleReplacementEnabled;
    }

    public void setHotModuleReplacementEnabled(boolean enabled) {
        mHotModuleReplacementEnabled = enabled;
    }

    public boolean isElementInspectorEnabled() {
        return mElementInspectorEnabled;
    }

    public void setElementInspectorEnabled(boolean enabled) {
        mElementInspectorEnabled = enabled;
    }

    public boolean isRemoteJSDebugEnabled() {
        return mRemoteJSDebugEnabled;
    }

    public void setRemoteJSDebugEnabled(boolean enabled) {
        mRemoteJSDebugEnabled = enabled;
    }

    @Override
    public boolean b() {
        return isFpsDebugEnabled();
    }

    /** Whether hot module replacement is on. */
    public boolean f() {
        return isHotModuleReplacementEnabled();
    }

    @Override
    public boolean g() {
        return isElementInspectorEnabled();
    }

    /** Whether the debugger of the editor (Nuclide) is used; never here. */
    public boolean h() {
        return false;
    }

    @Override
    public boolean i() {
        return isRemoteJSDebugEnabled();
    }

    /** Whether the JS sampling profiler starts with the instance; never here. */
    public boolean j() {
        return false;
    }
}
