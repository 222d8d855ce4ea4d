/*
 * Reflection helpers that find the first generic type argument in a superclass chain and create
 * objects from fully qualified class names.
 */
package com.android.meituan.multiprocess;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class IPCUtils {


    /**
     * Walks up the hierarchy until a parameterized superclass appears: for C extends B and B
     * extends A<String>, it returns String. It returns null on reaching Object or a null class.
     */
    public static Class<?> getGenericSuperclassArg(Class<?> clz) {
        if (clz == null || clz.equals(Object.class)) {
            return null;
        }
        Type type = clz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            return getGenericSuperclassArg(clz.getSuperclass());
        }
    }

    /**
     * Invokes the no-argument constructor even when it is private; an empty name, or any failure,
     * yields null after printing the stack trace.
     */
    static <T> T newInstanceByName(String fullClzName) {
        if (fullClzName == null || fullClzName.length() == 0) {
            return null;
        }
        try {
            Class<?> clz = Class.forName(fullClzName);
            Constructor constructor = clz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (T) constructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
