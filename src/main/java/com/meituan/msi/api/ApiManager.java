package com.meituan.msi.api;

import android.text.TextUtils;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.log.ApiLog;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of API methods: every class the ServiceLoader table registers under IMsiApi is
 * read once for its {@link MsiApiMethod} methods, each found under scope + name.
 */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();

    private final Map<String, MSIMethodNode> nodes = new ConcurrentHashMap<>();
    private volatile boolean loaded;

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * The method registered under this key (scope + name), or null. The source is checked by the
     * caller against the node's allowed sources.
     */
    public MSIMethodNode findApiNode(String key, String source) {
        ensureLoaded();
        return key == null ? null : nodes.get(key);
    }

    /**
     * Whether the API under this key runs on the main thread (its method says onUiThread).
     */
    public static boolean isMainThreadApi(String key, String source) {
        MSIMethodNode node = INSTANCE.findApiNode(key, source);
        return node != null && node.onUiThread;
    }

    /**
     * Whether the API under this key runs on the one serial thread, in call order.
     */
    public static boolean isSerialApi(String key, String source) {
        MSIMethodNode node = INSTANCE.findApiNode(key, source);
        return node != null && node.onSerializedThread;
    }

    /**
     * The kind of an event that names none: views mark their own events (ComponentEventWrapper),
     * so the rest go to the page's API listeners.
     */
    public static EventType getEventType(String scope, String name, String containerType) {
        return EventType.API_EVENT;
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        synchronized (this) {
            if (loaded) {
                return;
            }
            Map<String, Map<String, String>> serviceMap = ServiceLoader.getServiceMap();
            Map<String, String> apis = serviceMap == null ? null : serviceMap.get(IMsiApi.class.getName());
            if (apis != null) {
                for (String className : apis.values()) {
                    register(className);
                }
            }
            loaded = true;
        }
    }

    private void register(String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        Class<?> apiClass;
        try {
            apiClass = Class.forName(className);
        } catch (Throwable e) {
            // Named in the table but not part of this build.
            ApiLog.log("api class not found: " + className);
            return;
        }
        for (Method method : apiClass.getMethods()) {
            MsiApiMethod annotation = method.getAnnotation(MsiApiMethod.class);
            if (annotation == null || TextUtils.isEmpty(annotation.name())) {
                continue;
            }
            MSIMethodNode node = new MSIMethodNode(apiClass, method, annotation);
            nodes.put(node.getKey(), node);
        }
    }
}
