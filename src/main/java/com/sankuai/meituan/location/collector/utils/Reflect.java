/*
 * Thin wrappers over Java reflection that read fields and call constructors and methods by name,
 * with access checks turned off. Lookups that take arguments derive parameter types from the
 * arguments' runtime classes, so a null argument throws NullPointerException. Every lookup or
 * invocation failure is thrown to the caller.
 */
package com.sankuai.meituan.location.collector.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {
    public static Object getStaticField(String className, String fieldName) throws Exception {
        Class<?> cls = Class.forName(className);
        // getField finds only public fields, inherited ones included. The argument to get is
        // ignored for a static field.
        Field field = cls.getField(fieldName);
        field.setAccessible(true);
        return field.get(cls);
    }

    public static int getStaticIntField(String className, String fieldName) throws Exception {
        return (Integer) Reflect.getStaticField(className, fieldName);
    }

    public static <T> T getDeclaredFieldValue(Object obj, String fieldName) throws Exception {
        // Only fields declared by the object's own runtime class are found, not those of its
        // superclasses.
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(obj);
    }

    public static Object newInstance2(String className, Object... values) throws Exception {
        Class<?> aClass = Class.forName(className);
        Class[] types = new Class[values.length];
        for (int i = 0; i < values.length; i++) {
            types[i] = values[i].getClass();
        }
        // Only public constructors whose parameter types equal the arguments' boxed classes match,
        // so one taking an int cannot be found.
        Constructor<?> declaredConstructor = aClass.getConstructor(types);
        return declaredConstructor.newInstance(values);
    }

    public static Object invokeMethod(Object obj, String methodName, Object... args) throws Exception {
        Class<?> cls = obj.getClass();
        Class[] types = new Class[args.length];
        for (int i = 0, len = args.length; i < len; i++) {
            types[i] = args[i].getClass();
            // Integer is mapped to int so that methods with an int parameter resolve. Every other
            // boxed type is looked up as is, so a long or boolean parameter is not matched.
            if (types[i] == Integer.class) {
                types[i] = Integer.TYPE;
            }
        }

        Method declaredMethod = cls.getDeclaredMethod(methodName, types);
        if (!declaredMethod.isAccessible()) {
            declaredMethod.setAccessible(true);
        }
        return declaredMethod.invoke(obj, args);
    }

    public static int invokeIntMethod(Object obj, String methodName, Object... args) throws Exception {
        Class<?> cls = obj.getClass();
        Class[] types = new Class[args.length];
        for (int i = 0, len = args.length; i < len; i++) {
            types[i] = args[i].getClass();
            if (types[i] == Integer.class) {
                types[i] = Integer.TYPE;
            }
        }

        Method declaredMethod = cls.getDeclaredMethod(methodName, types);
        if (!declaredMethod.isAccessible()) {
            declaredMethod.setAccessible(true);
        }
        return (Integer) declaredMethod.invoke(obj, args);
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] pars,
                                     Class<?>[] types) throws Exception {
        Class<?> cls = Class.forName(className);
        // Explicit parameter types allow primitive and overloaded signatures, and the null
        // receiver works because the method is static.
        Method declaredMethod = cls.getDeclaredMethod(methodName, types);
        if (!declaredMethod.isAccessible()) {
            declaredMethod.setAccessible(true);
        }
        return declaredMethod.invoke(null, pars);
    }
}
