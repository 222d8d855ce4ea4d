/*
 * Reads a value out of an object graph by a text path and passes results through one shared
 * Cloner. getValueByPath splits the path on -> and reads one declared field per step with
 * getFieldValue. A map( step hands the current container and the whole path to mapValues, which
 * runs the inner path on every element by calling getValueByPath again. Mapped Iterable and Map
 * results are wrapped in MapObject so the container's class name travels with them.
 */
package com.meituan.android.common.holmes.cloner;

import android.os.Build;
import android.support.v4.util.SparseArrayCompat;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.meituan.android.common.holmes.cloner.core.Cloner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CloneUtil {
    /**
     * Built once in the static block and shared by every static method here.
     */
    private static final Cloner cloner;

    static {
        cloner = new Cloner();
        cloner.setEnabled(true);
    }

    /**
     * 克隆object
     *
     * @param object 待克隆对象
     * @return 克隆的对象
     */
    public static Object clone(Object object) {
        return cloner.cloneObject(object);
    }

    /**
     * 复制对象，生成新的对象
     *
     * @param object 待克隆对象
     * @return 新对象
     */
    public static Object copy(Object object) {
        return cloner.copyObject(object);
    }

    /**
     * 根据属性路径取指定的属性值，路径以->分割，形式如field@com.meituan.android.common.holmes.bean.HolmesObject
     *
     * @param obj  来源父对象
     * @param path 要取值的属性路径
     * @return Object
     */
    public static Object getValueByPath(Object obj, String path) throws IllegalAccessException {
        String[] items = path.split("->");
        Object o = obj;
        for (int i = 0; i < items.length; i++) {
            String fieldStr = items[i];
            // Steps before map( have already moved o to the container. The loop then stops,
            // because the remaining items belong to the inner path.
            if (fieldStr.startsWith("map(")) {
                // 需要处理集合，如path为map(toString())
                o = mapValues(o, path);
                break;
            } else if ("toString()".equals(fieldStr)) {
                // Ends the walk at once with plain text, skipping any later steps and the final
                // copy.
                return o.toString();
            }
            // Despite the local name type, splits[0] is the field name and splits[1] the declaring
            // class name. A step without @ throws ArrayIndexOutOfBoundsException.
            String[] splits = fieldStr.split("@");
            String type = splits[0];
            o = o == null ? null : getFieldValue(o, splits[1], type);
            if (o == null) {
                return null;
            }
        }
        // Whatever the walk ends on, including a MapObject or a sparse array, is passed to the
        // Cloner's copyObject.
        return cloner.copyObject(o);
    }

    /**
     * 支持集合/map类型的赋值，但是对于map，只处理value
     */
    private static Object mapValues(Object env, String path) throws IllegalAccessException {
        int mapStart = path.indexOf("map(");
        String subPath = path.substring(mapStart + "map(".length(), path.lastIndexOf(")"));
        // This runtime class name becomes the MapObject name, which HolmesObjectConverter later
        // uses as the root node's type.
        String type = env.getClass().getName();
        // 暂时不支持集合中的再次调用map
        if (subPath.contains("map(")) {
            throw new IllegalArgumentException("not support second map operation");
        }
        // Iterable is tested before Map. Elements keep their iteration order, and a null element
        // yields a null entry.
        if (env instanceof Iterable) {
            Iterator iter = ((Iterable) env).iterator();
            List<Object> targetList = new ArrayList<>();
            MapObject targetObject = new MapObject(type, targetList);
            while (iter.hasNext()) {
                Object value = iter.next();
                value = getValueByPath(value, subPath);
                targetList.add(value);
            }
            return targetObject;
        } else if (env instanceof Map) {
            Set<Map.Entry> entries = ((Map) (env)).entrySet();
            Map targetMap = new LinkedHashMap<>();
            MapObject mapObject = new MapObject(type, targetMap);
            for (Map.Entry entry : entries) {
                Object value = entry.getValue();
                value = getValueByPath(value, subPath);
                targetMap.put(entry.getKey(), value);
            }
            return mapObject;
        } else if (env instanceof SparseArray) {
            SparseArray sparseArray = (SparseArray) env;
            SparseArray targetSparseArray = new SparseArray(sparseArray.size());
            for (int i = 0; i < sparseArray.size(); i++) {
                int key = sparseArray.keyAt(i);
                Object value = sparseArray.get(key);
                value = getValueByPath(value, subPath);
                targetSparseArray.put(key, value);
            }
            return targetSparseArray;
        } else if (env instanceof SparseArrayCompat) {
            SparseArrayCompat sparseArrayCompat = (SparseArrayCompat) env;
            SparseArrayCompat targetSparseArrayCompat = new SparseArrayCompat(sparseArrayCompat.size());
            for (int i = 0; i < sparseArrayCompat.size(); i++) {
                int key = sparseArrayCompat.keyAt(i);
                Object value = sparseArrayCompat.get(key);
                value = getValueByPath(value, subPath);
                targetSparseArrayCompat.put(key, value);
            }
            return targetSparseArrayCompat;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && env instanceof LongSparseArray) {
            LongSparseArray longSparseArray = (LongSparseArray) env;
            LongSparseArray targetLongSparseArray = new LongSparseArray(longSparseArray.size());
            for (int i = 0; i < longSparseArray.size(); i++) {
                long key = longSparseArray.keyAt(i);
                Object value = longSparseArray.get(key);
                value = getValueByPath(value, subPath);
                targetLongSparseArray.put(key, value);
            }
            return targetLongSparseArray;
        } else if (env instanceof android.support.v4.util.LongSparseArray) {
            android.support.v4.util.LongSparseArray longSparseArray = (android.support.v4.util.LongSparseArray) env;
            android.support.v4.util.LongSparseArray targetLongSparseArray = new android.support.v4.util.LongSparseArray(longSparseArray.size());
            for (int i = 0; i < longSparseArray.size(); i++) {
                long key = longSparseArray.keyAt(i);
                Object value = longSparseArray.get(key);
                value = getValueByPath(value, subPath);
                targetLongSparseArray.put(key, value);
            }
            return targetLongSparseArray;
        }
        // Other inputs, arrays included, give null.
        return null;
    }

    /**
     * Reads the field named fieldName from the class whose name equals parent: the object's own
     * class, or else the first matching superclass below Object. Only that class's declared fields
     * are searched, so a field declared further up gives null. Private fields are made accessible
     * first, and primitive values come back boxed.
     */
    private static Object getFieldValue(Object obj, String parent, String fieldName) throws IllegalAccessException {
        Class cls = obj.getClass();
        if (cls.getName().equals(parent)) {
            for (Field item : cls.getDeclaredFields()) {
                if (item.getName().equals(fieldName)) {
                    if (!item.isAccessible()) {
                        // 设置访问私有属性
                        item.setAccessible(true);
                    }
                    return item.get(obj);
                }
            }
        } else {
            while (true) {
                cls = cls.getSuperclass();
                if (cls == Object.class || cls == null) {
                    return null;
                } else if (cls.getName().equals(parent)) {
                    for (Field item : cls.getDeclaredFields()) {
                        if (item.getName().equals(fieldName)) {
                            if (!item.isAccessible()) {
                                item.setAccessible(true);
                            }
                            return item.get(obj);
                        }
                    }
                    // The class matched but lacks the field, so the search stops without climbing
                    // any further.
                    break;
                }
            }
        }
        return null;
    }

    /**
     * mapValues fills this with a mapped List or LinkedHashMap and the class name of the container
     * it came from.
     */
    public static class MapObject<T> {
        private String name;

        private T value;

        public MapObject(String name, T value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public T getValue() {
            return value;
        }
    }
}
