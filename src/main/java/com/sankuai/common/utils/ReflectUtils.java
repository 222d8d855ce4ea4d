package com.sankuai.common.utils;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Writes the named field of the object, declared on its class or a superclass; false when there
     * is no such field or it cannot be written.
     */
    public static boolean setFieldValue(Object target, String fieldName, Object value) {
        if (target == null || fieldName == null) {
            return false;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // Declared higher up, if at all.
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
