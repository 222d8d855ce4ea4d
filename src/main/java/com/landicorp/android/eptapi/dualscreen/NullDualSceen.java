/*
 * Stands in for a dual-screen manager with nothing behind it: each method ignores its arguments
 * and returns 65282, keeps no state and calls nothing. 65282 differs from the 65280 and 65281
 * codes DualScreenProxy returns, so a caller can tell this object apart from a proxy whose call
 * failed. It is a stateless singleton reached through getInstance.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;

import java.util.List;

// Fallback implementation: every call returns 65282.
class NullDualSceen implements DualScreenManager {

    /**
     * Needs no fields, so one shared instance serves every caller.
     */
    private static final NullDualSceen INSTANCE = new NullDualSceen();

    private NullDualSceen() {
    }

    public static NullDualSceen getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is never stored, so it never receives data.
     */
    @Override
    public int registerDataListener(String name, DataListener listener) {
        return 65282;
    }

    @Override
    public int getCurrentMode() {
        return 65282;
    }

    @Override
    public int getMirrorMainScreenByForce() {
        return 65282;
    }

    /**
     * The list is left untouched; callers must not expect it to be filled.
     */
    @Override
    public int getSubScreenApps(List<String> apps) {
        return 65282;
    }

    @Override
    public int getSubScreenBrightness() {
        return 65282;
    }

    @Override
    public int getSubScreenButtonEnable() {
        return 65282;
    }

    @Override
    public int getSubScreenFocus() {
        return 65282;
    }

    @Override
    public int getSubScreenKeepScreenOn() {
        return 65282;
    }

    @Override
    public int getSubScreenTouchable() {
        return 65282;
    }

    @Override
    public int getWindowDisplayScreen(IBinder token) {
        return 65282;
    }

    @Override
    public int removeSubScreenApp(String packageName) {
        return 65282;
    }

    /**
     * The data is dropped without being read.
     */
    @Override
    public int sendData(String name, byte[] data) {
        return 65282;
    }

    @Override
    public int setMirrorMainScreenByForce(boolean enable) {
        return 65282;
    }

    @Override
    public int setSubScreenApp(String packageName) {
        return 65282;
    }

    @Override
    public int setSubScreenBrightness(int value) {
        return 65282;
    }

    @Override
    public int setSubScreenButtonEnable(boolean enable) {
        return 65282;
    }

    @Override
    public int setSubScreenFocus(boolean enable) {
        return 65282;
    }

    @Override
    public int setSubScreenKeepScreenOn(boolean enable) {
        return 65282;
    }

    @Override
    public int setSubScreenTouchable(boolean enable) {
        return 65282;
    }

    @Override
    public int startActivityOnSubScreen(Intent intent) {
        return 65282;
    }

    /**
     * Nothing is started, and the data array is never read.
     */
    @Override
    public int startOnSubScreen(String packageName, String className, byte[] data) {
        return 65282;
    }

    @Override
    public int unregisterDataListener(String name) {
        return 65282;
    }
}
