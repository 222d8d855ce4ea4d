package com.meituan.msi.api;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.bean.LoganRule;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * One API method as registered: its class and method, the request type, and the rules ApiCall and
 * ApiCallManager apply to it (allowed sources, activity needed, permissions, migration).
 */
public class MSIMethodNode {
    public final Class<?> apiClass;
    public final Method method;
    public final String name;
    public final String scope;
    public final Class<?> requestType;
    public final boolean onUiThread;
    public final boolean onSerializedThread;
    public final boolean isCallback;
    /** Null: any source may call it. */
    public Set<String> allowedSources;
    public boolean needActivity;
    public Set<String> permissions;
    public LoganRule loganRule;
    public float scale = 1f;
    /** The node that serves the call instead when migration to it is on (MsiMigrateConfig). */
    public MSIMethodNode migrateNode;
    public String migrateName;

    public MSIMethodNode(Class<?> apiClass, Method method, MsiApiMethod annotation) {
        this.apiClass = apiClass;
        this.method = method;
        this.name = annotation.name();
        this.scope = annotation.scope();
        this.requestType = annotation.request();
        this.onUiThread = annotation.onUiThread();
        this.onSerializedThread = annotation.onSerializedThread();
        this.isCallback = annotation.isCallback();
    }

    /**
     * The key the node is found under: scope followed by name.
     */
    public String getKey() {
        return scope + name;
    }
}
