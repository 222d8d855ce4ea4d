/*
 * Holds string key-value pairs for one object and links to a parent store and child stores,
 * forming the tree that ModuleMDCAdapter builds. A child attached as inheritable shares its
 * parent's map, so writes on either side are seen by both until detach gives the child its own
 * copy. The separate inheritable flag makes get fall back to the parent's map when the child's own
 * value is missing or empty.
 */
package com.sankuai.erp.peripheral.monitor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志存储对象
 */

@SuppressWarnings({"unused", "WeakerAccess", "ResultOfMethodCallIgnored"})
class ModuleInfoStore {
    public String key;
    // A copy-on-write list, so ModuleMDCAdapter.release can remove children while iterating over a
    // snapshot of them.
    public List<ModuleInfoStore> children = new CopyOnWriteArrayList<>();
    /**  MDC 属性数据  */
    private Map<String, String> values = new ConcurrentHashMap<>();
    private ModuleInfoStore parent;
    private boolean inheritable = false;
    private boolean keepValues = false;

    public ModuleInfoStore(String key) {
        this.key = key;
    }

    // When keepValues is set, the values map survives a clear.
    public void clear() {
        if (children != null) {
            children.clear();
        }

        if (values != null && !keepValues) {
            values.clear();
        }
    }

    public String get(String key) {
        if (key == null) {
            return null;
        }

        // An empty string counts as missing. With inheritable set and a parent present, the
        // parent's value is returned instead, e.g. a child value of "" and a parent value of "7"
        // gives "7".
        String val = values.get(key);
        if (val != null && val.length() != 0) {
            return val;
        } else if (inheritable && parent != null && parent.values != null) {
            return parent.values.get(key);
        }
        return val;
    }

    /**
     * 去除引用关系，可以不引用parent
     */
    public void detach() {
        ModuleInfoStore oldParent = this.parent;
        this.parent = null;
        // An inheritable attach shares the parent's map. A separate copy here keeps the child's values
        // and stops later writes from reaching the old parent.
        if (oldParent != null && values == oldParent.values) {
            values = new ConcurrentHashMap<>(values);
        } else if (keepValues) {
            values = new ConcurrentHashMap<>();
        }
    }

    // This does not add the store to the parent's children; callers do that with addChild.
    public void attach(ModuleInfoStore parent, boolean inheritable) {
        this.parent = parent;
        if (inheritable) {
            this.values = parent.values;
        }
    }

    public void addChild(ModuleInfoStore child) {
        children.add(child);
    }

    public String getKey() {
        return key;
    }

    public ModuleInfoStore getParent() {
        return parent;
    }

    public boolean hasParent() {
        return this.parent != null;
    }

    public void put(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so such pairs are ignored here instead
        // of being stored.
        if (key == null || value == null) {
            return;
        }

        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void removeChild(ModuleInfoStore child) {
        children.remove(child);
    }

    public void setInheritable(boolean inheritable) {
        this.inheritable = inheritable;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeepValues(boolean keepValues) {
        this.keepValues = keepValues;
    }
}
