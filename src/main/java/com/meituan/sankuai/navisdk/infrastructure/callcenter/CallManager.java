/*
 * Holds one implementation object per class key in a concurrent map, so modules can register, look
 * up and remove shared interfaces by type.
 */
package com.meituan.sankuai.navisdk.infrastructure.callcenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.utils.SafeUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责管理 Navigator 对内外界交互。
 */
public class CallManager implements ICallManager {

    /**
     * Keyed by the class passed to register; registering again under the same class replaces the
     * earlier item.
     */
    private final @NonNull
    Map<Class<?>, Object> instances = new ConcurrentHashMap<>();


    /**
     * 注册 item
     */
    @Override
    public <T> void register(Class<T> classType, T item) {
        instances.put(classType, item);
    }


    @Override
    @Nullable
    public <T> T get(Class<T> classType) {
        // Unchecked cast of the stored object; returns null when nothing is registered for the
        // class.
        return (T) instances.get(classType);
    }

    /**
     * 注销 Item
     *
     * @param item 需要注销的对象，从 map 中删除。
     */
    @Override
    public <T> void unregister(T item) {
        if (item == null) {
            return;
        }
        // Removes only the first entry found whose value equals item, so an object registered
        // under several classes keeps its other entries. ConcurrentHashMap allows removal while
        // its entry set is being iterated.
        Set<Map.Entry<Class<?>, Object>> entrySet = instances.entrySet();
        for (Map.Entry<Class<?>, Object> entry : entrySet) {
            if (entry != null && SafeUtil.safeEquals(entry.getValue(), item)) {
                instances.remove(entry.getKey());
                return;
            }
        }
    }


    /**
     * 清除 map
     */
    @Override
    public void clear() {
        instances.clear();
    }

    /**
     * 返回当前是否拥有对象，即 map 是否不为空。
     */
    public boolean hasItems() {
        // Every call that finds the map empty also sends an error report.
        boolean notEmpty = !instances.isEmpty();
        if (!notEmpty) {
            RaptorHelper.reportError("mt_navi_navigator", "CallManager map is empty");
        }
        return notEmpty;
    }

    @Override
    public String toString() {
        return new StringBuffer("CallManager{")
                .append("size=")
                .append(instances.size())
                .append(",map=")
                .append(instances)
                .append('}')
                .toString();
    }
}
