/*
 * Turns arbitrary objects into trees of HolmesObject by reflection for serialization.
 * convertObject lets fillValue try to express an object as one value, such as text, a boxed
 * number, or a list or map of converted children. Otherwise it falls back to fillContent, which
 * turns each instance field into a HolmesField. Both recurse through convertObject and share an
 * identity map of instances already seen, so a second visit yields a reference node instead of
 * looping, plus a per-call cache of each class's fields.
 */
package com.meituan.android.common.holmes.cloner;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.bean.HolmesObject;
import com.meituan.android.common.holmes.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HolmesObjectConverter {
    // 跳过的对象修饰符的掩码：transient和static
    private static final int SKIPPED_MODIFIERS = Modifier.STATIC | Modifier.TRANSIENT;

    /**
     * Matched with isAssignableFrom, so every Number subclass, such as Integer or BigDecimal,
     * counts as simple.
     */
    private static final Set<Class<?>> simpleTypes = new HashSet<>();

    static {
        simpleTypes.add(Number.class);
        simpleTypes.add(Boolean.class);
        simpleTypes.add(Character.class);
    }

    /**
     * 将data中的原始对象逐个转换为HolmesObject，并记录每个对象的转换耗时
     */
    public static void convertAll(@NonNull Data data) {
        // Each entry gets its own convert call with fresh caches, so an instance shared by two
        // entries is written out in full under both keys.
        Map<String, ?> originObjects = data.getOriginalObjects();
        for (Map.Entry<String, ?> item : originObjects.entrySet()) {
            long start = System.currentTimeMillis();
            HolmesObject holmesObject = null;
            // On failure the error goes to data and the key is still stored with null, so every
            // original key appears among the converted objects.
            try {
                holmesObject = HolmesObjectConverter.convert(item.getValue());
            } catch (Throwable e) {
                data.addError(e);
            }
            String key = item.getKey();
            data.getObjects().put(key, holmesObject);
            // Elapsed milliseconds are stored under serial_ plus the key, for example serial_this,
            // with failures included.
            data.addTime("serial_" + key, System.currentTimeMillis() - start);
        }
    }

    /**
     * 转换对象到HolmesObject对象
     *
     * @param object 原始对象
     * @return HolmesObject
     */
    @Nullable
    public static HolmesObject convert(@Nullable Object object) throws IllegalAccessException {
        if (null == object) {
            return null;
        }
        // Keyed by identity, so two equal but distinct objects are each converted, while one
        // instance met twice becomes a reference.
        Map<Object, HolmesObject> container = new IdentityHashMap<>(16);
        Map<Class<?>, List<Field>> allFields = new HashMap<>();
        // A CloneUtil.MapObject is unwrapped: its list or map is converted, and the root's type
        // becomes the recorded container class name instead of the wrapped value's own class.
        if (object instanceof CloneUtil.MapObject) {
            CloneUtil.MapObject mapObject = (CloneUtil.MapObject) object;
            String name = mapObject.getName();
            HolmesObject root = convertObject(mapObject.getValue(), container, allFields);
            root.setType(name);
            return root;
        }
        return convertObject(object, container, allFields);
    }

    /**
     * Returns null for null, a reference node for an instance already in container, and otherwise
     * a node typed with the runtime class name. Exceptions from either fill step are caught and
     * their stack traces stored in the node's errors, so a partly filled node is still returned.
     */
    private static HolmesObject convertObject(@Nullable Object object,
                                              Map<Object, HolmesObject> container,
                                              Map<Class<?>, List<Field>> allFields) throws IllegalAccessException {
        if (object == null) {
            return null;
        }
        HolmesObject holmesObject = null;
        if (container != null) {
            holmesObject = container.get(object);
        }
        // The reference carries only the type and the first node's hash, and the first node gets
        // that hash as its origin code so the two can be paired. For example, a list that contains
        // itself gives an inner entry pointing at the outer node.
        if (null != holmesObject) {
            HolmesObject reference = new HolmesObject();
            String type = holmesObject.getType();
            reference.setType(type);
            int hash = holmesObject.hashCode();
            holmesObject.setOriginHashCode(hash);
            reference.setReferenceHashCode(hash);
            return reference;
        }

        HolmesObject result = new HolmesObject();
        String type = object.getClass().getName();
        result.setType(type);
        List<String> errors = new ArrayList<>();
        try {
            fillValue(object, result, container, allFields);
            // A non-null value means fillValue handled the object. An empty collection still
            // counts, because its value is an empty list, not null.
            if (result.getValue() != null) {
                // 简单对象类型直接返回
                return result;
            }
        } catch (Throwable throwable) {
            errors.add(Util.getStackTraceString(throwable));
            result.setErrors(errors);
        }

        try {
            fillContent(object, result, container, allFields);
        } catch (Throwable throwable) {
            errors.add(Util.getStackTraceString(throwable));
            result.setErrors(errors);
        }

        return result;
    }

    /**
     * 转换非基本属性的对象，逐个转换其属性
     */
    @SuppressWarnings("unchecked")
    private static void fillContent(@NonNull Object object,
                                    HolmesObject holmesObject,
                                    Map<Object, HolmesObject> container,
                                    Map<Class<?>, List<Field>> allFields) throws IllegalAccessException {
        // 将其记录在容器中，避免重复操作
        container.put(object, holmesObject);
        // The object is put in container just before this, so a field leading back to it becomes a
        // reference instead of endless recursion.
        List<Field> fields = getAllFields(object.getClass(), allFields);
        List<HolmesObject.HolmesField> holmesFields = new ArrayList<>(fields.size());
        for (Field field : fields) {
            // 不复制transient和static属性
            if (0 != (field.getModifiers() & SKIPPED_MODIFIERS)
                    || field.isSynthetic()
                    || isOuterField(field)) {
                // Static, transient, synthetic and this$ fields are skipped. The last kind is the
                // this$0-style field an inner class uses to hold its enclosing instance.
                continue;
            }
            // The field records its declared type and declaring class, not the value's runtime
            // class. A field declared Object holding a String is typed java.lang.Object.
            Class<?> subFieldType = field.getType();
            String typeName = subFieldType.getName();
            String fieldName = field.getName();
            HolmesObject.HolmesField holmesField = new HolmesObject.HolmesField();
            String declaringClass = field.getDeclaringClass().getName();
            holmesField.setDeclaringClass(declaringClass);
            holmesField.setType(typeName);
            holmesField.setName(fieldName);

            // Field.get boxes primitives, so an int field arrives as an Integer and becomes a
            // simple value.
            Object item = field.get(object);
            HolmesObject holmesSubField = convertObject(item, container, allFields);
            // Fields whose value is null are left out. For example, name = null and id = 5 yields
            // a single HolmesField, for id.
            if (holmesSubField != null) {
                List<HolmesObject.HolmesField> content = holmesSubField.getContent();
                Object value = holmesSubField.getValue();
                // Content wins over value. The child's runtime type and errors are not copied onto
                // the field.
                if (content != null) {
                    holmesField.setContent(content);
                } else if (value != null) {
                    holmesField.setValue(value);
                }

                // Present only when the child was a repeat visit, linking this field to the node
                // that first converted that instance.
                Integer reference = holmesSubField.getReferenceHashCode();
                if (reference != null) {
                    holmesField.setReferenceHashCode(reference);
                }
                holmesFields.add(holmesField);
            }
        }
        holmesObject.setContent(holmesFields);
    }

    private static boolean isOuterField(Field field) {
        String name = field.getName();
        return name.startsWith("this$");
    }

    /**
     * Builds the list once per class per convert call: the class's own declared fields, then each
     * superclass's fields up to but not including Object. A name declared in both a class and its
     * parent appears twice, told apart by declaring class.
     */
    private static List<Field> getAllFields(Class<?> type, Map<Class<?>, List<Field>> allFields) {
        List<Field> fields = allFields.get(type);
        if (null == fields) {
            fields = new LinkedList<>();
            addFields(fields, type.getDeclaredFields());
            Class<?> curType = type;
            while (true) {
                curType = curType.getSuperclass();
                if (curType != Object.class && curType != null) {
                    addFields(fields, curType.getDeclaredFields());
                } else {
                    break;
                }
            }
            allFields.put(type, fields);
        }
        return fields;
    }

    /**
     * Fields are made accessible as they are cached, so fillContent can read private ones.
     */
    private static void addFields(List<Field> list, Field[] fields) {
        for (Field field : fields) {
            if (!field.isAccessible()) {
                // 设置访问私有属性
                field.setAccessible(true);
            }
            list.add(field);
        }
    }

    /**
     * 判断是否为基本类型
     *
     * @return Boolean
     */
    private static boolean isSimpleType(Class<?> clazz) {
        if (clazz.isPrimitive()) {
            return true;
        }
        // For example, an AtomicInteger extends Number, so it counts as simple and is stored as
        // the object itself.
        for (Class<?> item : simpleTypes) {
            if (item.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理可直接设置value的对象，包括基本类型、字符串、枚举、异常以及集合、map、数组等
     */
    @SuppressWarnings("unchecked")
    private static void fillValue(Object object,
                                  HolmesObject holmesObject,
                                  Map<Object, HolmesObject> container,
                                  Map<Class<?>, List<Field>> allFields) throws IllegalAccessException {
        // Branch order matters. Class, simple, text-like and Throwable objects end as one value,
        // and Map is tested before Collection. Anything unmatched, such as a plain bean, leaves
        // the value null so that fillContent runs.
        Class<?> classType = object.getClass();
        if (classType == Class.class) {
            Class<?> classItem = (Class<?>) object;
            holmesObject.setValue(classItem.getName());
            return;
        } else if (isSimpleType(classType)) {
            holmesObject.setValue(object);
            return;
        } else if (object instanceof Enum || object instanceof SparseIntArray ||
                object instanceof SparseBooleanArray ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && object instanceof SparseLongArray) ||
                object instanceof CharSequence) {
            // Enums, primitive sparse arrays and any CharSequence, String included, become their
            // toString text. SparseLongArray is tested only from API 18.
            holmesObject.setValue(object.toString());
            return;
        } else if (object instanceof Throwable) {
            // 异常转为堆栈字符串
            Throwable throwable = (Throwable) object;
            StringWriter sw = new StringWriter();
            PrintWriter writer = new PrintWriter(sw);
            throwable.printStackTrace(writer);
            holmesObject.setValue(sw.toString());
            return;
        }
        // 这里处理集合和map类型
        if (object instanceof Map) {
            // Maps, collections and arrays are registered before their elements, so an element
            // referring back to the container becomes a reference.
            container.put(object, holmesObject);
            Map<Object, Object> map = (Map<Object, Object>) object;
            // Keys are converted too. As HolmesObject keys, their equality follows HolmesObject's
            // own equals and hashCode, and the LinkedHashMap keeps the source order.
            Map<HolmesObject, HolmesObject> clientMap = new LinkedHashMap<>(map.size());
            Iterator<Object> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                HolmesObject clientKey = convertObject(key, container, allFields);
                HolmesObject clientValue = convertObject(map.get(key), container, allFields);
                clientMap.put(clientKey, clientValue);
            }
            holmesObject.setValue(clientMap);
            return;
        } else if (object instanceof Collection) {
            container.put(object, holmesObject);
            Collection collection = (Collection) object;
            Iterator iterator = collection.iterator();
            List<HolmesObject> clientList = new ArrayList<>(collection.size());
            while (iterator.hasNext()) {
                Object item = iterator.next();
                HolmesObject innerObject = convertObject(item, container, allFields);
                clientList.add(innerObject);
            }
            holmesObject.setValue(clientList);
            return;
        } else if (object instanceof SparseArray) {
            // Sparse arrays are not registered in container, so each occurrence is converted
            // again. The HashMap does not keep the sparse array's ascending key order.
            Map<Integer, HolmesObject> tempMap = new HashMap<>();
            SparseArray collection = (SparseArray) object;
            for (int i = 0; i < collection.size(); i++) {
                int key = collection.keyAt(i);
                Object item = collection.get(key);
                HolmesObject innerObject = convertObject(item, container, allFields);
                tempMap.put(key, innerObject);
            }
            holmesObject.setValue(tempMap);
            return;
        } else if (object instanceof SparseArrayCompat) {
            Map<Integer, HolmesObject> tempMap = new HashMap<>();
            SparseArrayCompat collection = (SparseArrayCompat) object;
            for (int i = 0; i < collection.size(); i++) {
                int key = collection.keyAt(i);
                Object item = collection.get(key);
                HolmesObject innerObject = convertObject(item, container, allFields);
                tempMap.put(key, innerObject);
            }
            holmesObject.setValue(tempMap);
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && object instanceof LongSparseArray) {
            Map<Long, HolmesObject> tempMap = new HashMap<>();
            LongSparseArray collection = (LongSparseArray) object;
            for (long i = 0; i < collection.size(); i++) {
                long key = collection.keyAt((int) i);
                Object item = collection.get(key);
                HolmesObject innerObject = convertObject(item, container, allFields);
                tempMap.put(key, innerObject);
            }
            holmesObject.setValue(tempMap);
            return;
        } else if (classType.isArray()) {
            // 将其记录在容器中，避免重复操作
            container.put(object, holmesObject);
            Class<?> componentType = classType.getComponentType();
            // Primitive arrays are stored as the array itself, since they hold no references to
            // follow. Object arrays become a list of converted elements, nulls included.
            if (componentType.isPrimitive()) {
                // 直接设置到value中
                holmesObject.setValue(object);
            } else {
                int length = Array.getLength(object);
                List<HolmesObject> clientList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    Object item = Array.get(object, i);
                    HolmesObject clientObject = convertObject(item, container, allFields);
                    clientList.add(clientObject);
                }
                holmesObject.setValue(clientList);
            }
        }
    }

}
