/*
 * Keeps a string map for any object outside the object itself, keyed by the object's class name
 * and hash code. Stores are created lazily by put and by the bind methods, and are linked into
 * parent and child trees so that a child can read or share its parent's values. release removes
 * them again. Most methods lock on the class, so lookups and lazy creation do not race each other.
 */
package com.sankuai.erp.peripheral.monitor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块级的MDC日志存储容器
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ModuleMDCAdapter {
    // Holds one store per key from keyOf; an entry stays until release removes it.
    private static Map<String, ModuleInfoStore> stores = new ConcurrentHashMap<>();

    /**
     * 绑定对象关系
     *
     * @param parent 父对象
     * @param child  子对象
     */
    public static void bindChild(Object parent, Object child, boolean inheritable) {
        if (parent == null || child == null) {
            return;
        }

        // bindChild and bindParent do the same linking with the arguments in opposite order. Both
        // stores are created first, so binding works even when neither object has stored anything
        // yet.
        ModuleInfoStore stP = getOrCreateStore(parent);
        ModuleInfoStore stC = getOrCreateStore(child);

        stP.addChild(stC);
        stC.attach(stP, inheritable);
    }

    public static synchronized void release(Object o, boolean releaseChildren) {
        if (o == null) {
            return;
        }
        // An object that was never stored, or was already released, finds no store, and nothing
        // happens.
        release(stores.get(keyOf(o)), releaseChildren);
    }

    private static synchronized void release(ModuleInfoStore info, boolean releaseChildren) {
        if (info == null) {
            return;
        }

        List<ModuleInfoStore> children = info.children;
        // This loop only does work when releaseChildren is true. Each child's release also calls
        // removeChild on this store, and the loop repeats until the list is empty, so every
        // descendant is removed from stores before this store.
        while (children != null && children.size() > 0) {
            if (releaseChildren) {
                for (ModuleInfoStore child : children) {
                    release(child, true);
                    children.remove(child);
                }
            } else {
                break;
            }
        }

        stores.remove(info.key);
        ModuleInfoStore parent = info.getParent();
        if (parent != null) {
            parent.removeChild(info);
        }

        // Children that stay registered are cut loose here. detach gives a child that shared this
        // map its own copy before clear below empties the map.
        if (!releaseChildren && children != null) {
            for (ModuleInfoStore child : children) {
                if (child != null) {
                    child.detach();
                }
            }
        }

        // Empties the child list and, unless keepValues is set, the map.
        info.clear();
    }

    public static synchronized String get(Object o, String key) {
        if (o == null) {
            return null;
        }

        ModuleInfoStore st = stores.get(keyOf(o));
        if (st == null) {
            return null;
        }
        return st.get(key);
    }

    // A stored "-1", a missing key and an unparseable value all give -1. For example, "12" gives
    // 12, and "abc" gives -1 after the exception is printed.
    public static synchronized int getInt(Object o, String key) {
        String data = get(o, key);
        if (data == null) {
            return -1;
        }
        int res = -1;
        try {
            res = Integer.parseInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static synchronized long getLong(Object o, String key) {
        String data = get(o, key);
        if (data == null) {
            return -1;
        }
        long res = -1;
        try {
            res = Long.parseLong(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // The check and the insert both happen under the class lock, so two callers for the same
    // object get the same store.
    private static synchronized ModuleInfoStore getOrCreateStore(Object o) {
        if (o == null) {
            return null;
        }

        ModuleInfoStore store = stores.get(keyOf(o));
        if (store != null) {
            return store;
        }

        store = new ModuleInfoStore(keyOf(o));
        stores.put(keyOf(o), store);
        return store;
    }

    public static synchronized void put(Object o, String key, String value) {
        if (o == null) {
            return;
        }

        ModuleInfoStore st = getOrCreateStore(o);
        st.put(key, value);
    }

    public static synchronized void putInt(Object o, String key, int value) {
        // The value is stored as decimal text, e.g. 42 becomes "42"; getInt parses it back.
        String val = String.valueOf(value);
        if (o == null) {
            return;
        }

        ModuleInfoStore st = getOrCreateStore(o);
        st.put(key, val);
    }

    public static synchronized void putLong(Object o, String key, long value) {
        String val = String.valueOf(value);
        put(o, key, val);
    }

    public static synchronized void remove(Object o, String key) {
        if (o == null) {
            return;
        }

        ModuleInfoStore st = stores.get(keyOf(o));
        if (st == null) {
            return;
        }
        st.remove(key);
    }

    public static void setInheritable(Object o, boolean value) {
        if (o == null) {
            return;
        }

        ModuleInfoStore st = getOrCreateStore(o);
        st.setInheritable(value);
    }

    /**
     * 绑定对象关系
     *
     * @param child  子对象
     * @param parent 父对象
     */
    public static void bindParent(Object child, Object parent, boolean inheritable) {
        if (child == null || parent == null) {
            return;
        }

        ModuleInfoStore stC = getOrCreateStore(child);
        ModuleInfoStore stP = getOrCreateStore(parent);

        stC.attach(stP, inheritable);
        stP.addChild(stC);
    }

    // For example, an instance of com.example.Foo with hash code 42 gives "com.example.Foo42".
    // Objects of one class with equal hash codes therefore map to the same store.
    private static String keyOf(Object o) {
        String key = "";
        if (o != null) {
            key = o.getClass().getName() + o.hashCode();
        }
        return key;
    }
}
