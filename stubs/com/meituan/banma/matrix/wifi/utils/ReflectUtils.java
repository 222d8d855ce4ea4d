// Stand-in for the IoT link SDK's reflection helpers.
package com.meituan.banma.matrix.wifi.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectUtils {

    private ReflectUtils() {
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // A qualified name ("Outer$Inner.field") names the field by its last part.
        String fieldName = name.substring(name.lastIndexOf('.') + 1);
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The field's value on the object, searched up its class chain; null when it cannot be read. */
    public static Object getFieldValueOf(Object target, String name) {
        if (target == null || name == null) {
            return null;
        }
        try {
            return findField(target.getClass(), name).get(target);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets the field on the object; false when it cannot be set. */
    public static boolean setFieldValueOf(Object target, String name, Object value) {
        if (target == null || name == null) {
            return false;
        }
        try {
            findField(target.getClass(), name).set(target, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A new instance made by the no-argument constructor, even a private one; null when it fails. */
    public static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** Calls the no-argument method on the object; null when it cannot be called. */
    public static Object invokeMethod(Object target, String methodName) {
        if (target == null || methodName == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignore) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
