package com.sankuai.common.utils;

import java.lang.reflect.Field;

/**
 * Reads fields by reflection, for debug tools that reach into objects they have no accessor for.
 */
public class ReflectUtils {

    /**
     * The value of the named field of target, declared on its class or a superclass; null when
     * there is no such field or it can't be read.
     */
    public static Object getFieldValue(Object target, String fieldName) {
        if (target == null || fieldName == null) {
            return null;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Writes the named field of target, declared on its class or a superclass; false when there is
     * no such field or it can't be written.
     */
    public static boolean setFieldValue(Object target, String fieldName, Object value) {
        if (target == null || fieldName == null) {
            return false;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException | RuntimeException e) {
                return false;
            }
        }
        return false;
    }
}
