/*
 * Receives cleaning events from the storage library as a CIPSBusinessCleaner subclass and routes
 * each one by business name to a listener held in a static map. Callers register with addListener
 * before events arrive. Every override drops an event whose name is empty or has no registered
 * listener; otherwise it calls the listener's method of the same name with the same arguments.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPSBusinessCleaner;
import com.meituan.android.cipstorage.ICIPSStrategyController;

import java.util.HashMap;
import java.util.Map;

@Keep
public class MapStorageManager extends CIPSBusinessCleaner {

    /**
     * Static, so all instances share one registry. Each name holds one listener, and registering a
     * name again replaces the earlier one.
     */
    private static final Map<String, IMapStorageEventListener> listeners = new HashMap<>();

    /**
     * A null or empty name, or a null listener, is ignored without error, so nothing is
     * registered.
     */
    public static void addListener(String name, IMapStorageEventListener listener) {
        if (!TextUtils.isEmpty(name) && listener != null) {
            listeners.put(name, listener);
        }
    }

    @Override
    public void onConfigExceed(String name, ICIPSStrategyController.BusinessConfiguration config, long cacheMaxSize, long exceedSize) {
        // TextUtils.isEmpty treats null as empty, so a null name also returns here before the map
        // lookup.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        // With no listener for this name the event is dropped; the other overrides follow the same
        // lookup and drop rule.
        if (listener != null) {
            listener.onConfigExceed(name, config, cacheMaxSize, exceedSize);
        }
    }

    @Override
    public void onStorageExceed(String name, ICIPSStrategyController.BusinessConfiguration config, long exceed) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        if (listener != null) {
            listener.onStorageExceed(name, config, exceed);
        }
    }

    /**
     * triggerTime is handed on unchanged, as in onCleanExpiredCacheOver.
     */
    @Override
    public void onCleanExpiredCacheStart(String name, ICIPSStrategyController.BusinessConfiguration config, long triggerTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        if (listener != null) {
            listener.onCleanExpiredCacheStart(name, config, triggerTime);
        }
    }

    @Override
    public void onCleanExpiredCacheOver(String name, ICIPSStrategyController.BusinessConfiguration config, long triggerTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        if (listener != null) {
            listener.onCleanExpiredCacheOver(name, config, triggerTime);
        }
    }

    @Override
    public void onClearCacheStart(String name, ICIPSStrategyController.BusinessConfiguration config) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        if (listener != null) {
            listener.onClearCacheStart(name, config);
        }
    }

    @Override
    public void onClearCacheOver(String name, ICIPSStrategyController.BusinessConfiguration config) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        if (listener != null) {
            listener.onClearCacheOver(name, config);
        }
    }

    @Override
    public void onClearDataStart(String name, ICIPSStrategyController.BusinessConfiguration config) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        if (listener != null) {
            listener.onClearDataStart(name, config);
        }
    }

    @Override
    public void onClearDataOver(String name, ICIPSStrategyController.BusinessConfiguration config) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        IMapStorageEventListener listener = listeners.get(name);
        if (listener != null) {
            listener.onClearDataOver(name, config);
        }
    }
}
