/*
 * Reflection helpers for ReadOperator that create objects to fill, recognise List types and read a
 * field's list element type. createInstance prefers a no-argument constructor of any visibility.
 * Otherwise it allocates through Unsafe without running any constructor.
 */
package com.sankuai.meituan.location.collector.utils.Json;

import com.meituan.android.common.locate.platform.logs.LocateLogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;

class Utils {
    /**
     * Filled on the first constructor-less allocation and reused by later calls.
     */
    public static Object unsafeInstance;
    public static Method unsafeAllocateMethod;

    public static Object createInstance(Class clazz) {
        Constructor ctor;
        try {
            ctor = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            // Without a no-arg constructor, the object is created with every field at its default
            // value and no field initializer runs.
            return allocateWithoutConstructor(clazz);
        }
        if (ctor != null) {
            ctor.setAccessible(true);
            try {
                return ctor.newInstance();
            } catch (InstantiationException e) {
                LocateLogUtil.log2Logan("createinstance exception1:" + e.getMessage(),3);
            } catch (IllegalAccessException e) {
                LocateLogUtil.log2Logan("createinstance exception2:" + e.getMessage(),3);
            } catch (InvocationTargetException e) {
                LocateLogUtil.log2Logan("createinstance exception3:" + e.getMessage(),3);
            }
        }
        // Reached when the constructor throws or the class cannot be instantiated, such as an
        // abstract class. The failure is logged and null is returned.
        return null;
    }

    // Allocates an instance through Unsafe.allocateInstance, skipping any constructor.
    public static Object allocateWithoutConstructor(Class clazz) {
        if (clazz.isInterface()) {
            throw new RuntimeException("error");
        }
        try {
            if (unsafeAllocateMethod == null || unsafeInstance == null) {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("THE_ONE");
                theUnsafe.setAccessible(true);
                unsafeInstance = theUnsafe.get(null);
                unsafeAllocateMethod = unsafeInstance.getClass().getDeclaredMethod("allocateInstance", Class.class);
            }
            return unsafeAllocateMethod.invoke(unsafeInstance, clazz);
        } catch (Exception e) {
            // Any reflective failure, including a missing Unsafe class or field, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares only the interfaces that each class in the superclass chain declares directly.
     * ArrayList matches, but a class implementing only a sub-interface of List does not.
     */
    public static boolean isListType(Class clazz) {
        Class[] interfaces = clazz.getInterfaces();
        for (Class type : interfaces) {
            if (type == java.util.List.class) {
                return true;
            }
        }
        Class superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            return isListType(superClazz);
        }
        return false;
    }

    public static Class getListElementType(Field field) {
        // For a field declared List<String> this returns String.class. A raw List, or a nested
        // generic such as List<List<String>>, throws ClassCastException.
        return (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }
}
