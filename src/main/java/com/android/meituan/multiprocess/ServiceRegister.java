/*
 * Keeps two static tables under the same keys, built from the process and module names: one holds
 * module managers and the other their binder implementations. register fills both together, and
 * getService and getBinder read them; every access holds the class lock.
 */
package com.android.meituan.multiprocess;

import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegister {

    private static final Map<String, BaseModuleManager> services = new HashMap
            <>();

    private static final Map<String, IBinder> binders = new HashMap<>();


    /**
     * Example: process "main" and key "user" give "main_user"; if either is empty the result is
     * null, which callers treat as not registered.
     */
    private static String buildKey(String process, String key) {
        if (TextUtils.isEmpty(process) || TextUtils.isEmpty(key)) {
            return null;
        }
        return String.format("%s_%s", process, key);
    }


    static Object getService(String process, String moduleName) {
        String curKey = buildKey(process, moduleName);

        if (curKey == null) {
            return null;
        }

        synchronized (ServiceRegister.class) {
            return services.get(curKey);
        }
    }

    static IBinder getBinder(String process, String moduleName) {
        String curKey = buildKey(process, moduleName);

        if (curKey == null) {
            return null;
        }

        synchronized (ServiceRegister.class) {
            return binders.get(curKey);
        }
    }


    /**
     * Both fetchers are called inside the lock with the process name, and registering the same
     * process and key again replaces both entries.
     */
    static <T> void register(String process,
                             String key,
                             ServiceFetcher<?> service,
                             ServiceImpFetcher<?>  impService) {

        String curKey = buildKey(process, key);
        if (curKey == null) {
            return;
        }

        synchronized (ServiceRegister.class) {
            services.put(curKey, service.fetch(process));
            binders.put(curKey, impService.fetch(process));
        }
    }


    public interface ServiceFetcher<T extends BaseModuleManager> {
        T fetch(String process);
    }

    public interface ServiceImpFetcher<T extends IBinder> {
        T fetch(String process);
    }

}
