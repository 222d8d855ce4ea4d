/*
 * Collects request listeners from two sources: listeners added per module, and named listeners
 * loaded through ServiceLoader and cached by name. Every method is static and synchronized on the
 * class, which guards the two plain HashMaps.
 */
package com.meituan.android.mrn.network;

import android.text.TextUtils;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNRequestListenerManager {
    private static Map<String, MRNRequestListener> listenerCache = new HashMap<>();
    private static Map<String, List<MRNRequestListener>> moduleListeners = new HashMap<>();

    /**
     * Returns a new list with the module's listeners first, then the named listener. For a name
     * found by ServiceLoader, only the first service is kept and cached. When ServiceLoader is
     * uninitialized or finds nothing, nothing is cached and the next call looks again.
     */
    public static synchronized List<MRNRequestListener> getListeners(String listenerName, String moduleName) {
        List<MRNRequestListener> listeners = new ArrayList<>();
        if (!TextUtils.isEmpty(moduleName)) {
            for (Map.Entry<String, List<MRNRequestListener>> entry : moduleListeners.entrySet()) {
                String name = entry.getKey();
                if (moduleName.equals(name)) {
                    if (entry.getValue() != null) {
                        listeners.addAll(entry.getValue());
                    }
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(listenerName)) {
            if (listenerCache.containsKey(listenerName)) {
                listeners.add(listenerCache.get(listenerName));
            } else {
                if (ServiceLoader.isInitialized()) {
                    List<MRNRequestListener> serviceList = ServiceLoader.loadServices(MRNRequestListener.class, listenerName);
                    if (serviceList != null && serviceList.size() > 0) {
                        MRNRequestListener service = serviceList.get(0);
                        listenerCache.put(listenerName, service);
                        listeners.add(service);
                    }
                }
            }
        }

        return listeners;
    }


    /**
     * 添加 Listener
     */
    public static synchronized void addListener(String module, MRNRequestListener listener) {
        if (TextUtils.isEmpty(module) || listener == null) {
            return;
        }
        List<MRNRequestListener> listeners;
        if (!moduleListeners.containsKey(module)) {
            listeners = new ArrayList<>();
            moduleListeners.put(module, listeners);
        } else {
            listeners = moduleListeners.get(module);
        }
        // Duplicates are checked with equals, so adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 删除 Listener
     */
    public static synchronized void removeListener(String module, MRNRequestListener listener) {
        if (TextUtils.isEmpty(module) || listener == null) {
            return;
        }
        List<MRNRequestListener> listeners = moduleListeners.get(module);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 删除该Module下的所有Listener
     */
    public static synchronized void removeListeners(String module) {
        if (TextUtils.isEmpty(module)) {
            return;
        }
        // Drops the module's whole list; a later addListener call starts a new one.
        moduleListeners.remove(module);
    }
}
