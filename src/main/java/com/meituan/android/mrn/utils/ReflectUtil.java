/*
 * Reflection helpers that load classes, look up constructors, methods and fields by name, and
 * read, write or invoke them after setAccessible(true). newInstance and invokeMethod take
 * parameter types from the runtime classes of their arguments. They pass those types to
 * findConstructor or findMethod, which match declared signatures loosely through isSameOrBoxedPair
 * and isAssignableFrom. The field and method helpers use an explicit class when one is given and
 * otherwise fall back to the object's runtime class; getField, invoke and setField always take the
 * fallback.
 */
package com.meituan.android.mrn.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static <T> Class<T> loadClass(String classStr, Class<T> defaultValue) {
        Class<T> result = defaultValue;

        if (!android.text.TextUtils.isEmpty(classStr)) {
            try {
                // Class.forName also initializes the class. Any Throwable, including an
                // initializer error, leaves the default in place, and the cast to Class<T> is
                // unchecked.
                result = (Class<T>) Class.forName(classStr);
            } catch (Throwable throwable) {
                // Ignored; the default value is returned.
            }
        }
        return result;
    }

    public static <T> Constructor<T> findConstructor(Class<T> type, Class<?>... parameterTypes) throws NoSuchMethodException {
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null");
        }

        Constructor<T> constructor = null;
        int len = parameterTypes.length;
        // With no parameter types, getConstructor finds only a public no-arg constructor. The scan
        // below covers every visibility, but only constructors declared by this class.
        if (len == 0) {
            constructor = type.getConstructor();
        } else {
            for (Constructor<?> cons : type.getDeclaredConstructors()) {
                Class<?>[] types = cons.getParameterTypes();
                if (types.length != parameterTypes.length) {
                    continue;
                }
                int i = 0;
                // Each declared type must equal the given one, form a primitive/boxed pair with
                // it, or be a supertype of it. For example, a declared int accepts Integer.class
                // and a declared Object accepts String.class. The first constructor that passes,
                // in getDeclaredConstructors order, is taken.
                for (i = 0; i < len; i++) {
                    if (!isSameOrBoxedPair(types[i], parameterTypes[i])) {
                        if (!types[i].isAssignableFrom(parameterTypes[i])) {
                            break;
                        }
                    }
                }
                if (i == len) {
                    constructor = (Constructor<T>) cons;
                    break;
                }
            }
        }
        if (constructor == null) {
            // Arrays.toString gives "[class java.lang.String, int]", which becomes "(class
            // java.lang.String, int)" after the canonical class name.
            String paramTypes = java.util.Arrays.toString(parameterTypes);
            paramTypes = paramTypes.replace("[", "(");
            paramTypes = paramTypes.replace("]", ")");
            throw new NoSuchMethodException(type.getCanonicalName() + paramTypes);
        }
        return constructor;
    }

    public static <T> T getFieldValue(Class<?> clazz, Object obj, String fieldName) throws Exception {
        Class<?> type = clazz;
        // An explicit class wins over the object's class, and with both null this throws. Only
        // fields declared in that exact class are found, and a null obj reads a static field.
        if (obj != null && type == null) {
            type = obj.getClass();
        }
        Field field = type.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(obj);
    }

    public static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws Exception {
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null");
        }

        Method method = null;
        if (parameterTypes.length == 0) {
            // getDeclaredMethod searches only this class, not its superclasses, and here finds
            // only the overload with no parameters.
            method = type.getDeclaredMethod(name);
        } else {
            int len = parameterTypes.length;
            for (Method cur : type.getDeclaredMethods()) {
                Class<?>[] types = cur.getParameterTypes();
                // Candidates are filtered by name and parameter count first, then checked per
                // parameter with the same rules as findConstructor.
                if (cur.getName().equals(name) && types.length == len) {
                    int i;
                    for (i = 0; i < len; i++) {
                        if (!isSameOrBoxedPair(types[i], parameterTypes[i])) {
                            if (!types[i].isAssignableFrom(parameterTypes[i])) {
                                break;
                            }
                        }
                    }
                    if (i == len) {
                        method = cur;
                        break;
                    }
                }
            }
        }
        if (method == null) {
            String paramTypes = java.util.Arrays.toString(parameterTypes);
            paramTypes = paramTypes.replace("[", "(");
            paramTypes = paramTypes.replace("]", ")");
            throw new NoSuchMethodException(name + paramTypes);
        }
        return method;
    }

    public static <T> T invokeMethod(Class<?> clazz, Object obj, String methodName,
                                 Object... parameter) throws Exception {
        Class<?> type = clazz;
        if (obj != null && type == null) {
            type = obj.getClass();
        }
        Class<?>[] parameterTypes = new Class<?>[parameter.length];
        for (int i = 0; i < parameter.length; i++) {
            // Primitive arguments arrive boxed, so they reach primitive parameters only through
            // isSameOrBoxedPair; a null argument throws here.
            parameterTypes[i] = parameter[i].getClass();
        }
        Method method = findMethod(type, methodName, parameterTypes);
        method.setAccessible(true);
        return (T) method.invoke(obj, parameter);
    }

    /**
     * Symmetric check that two classes are identical or that one is the primitive of the other's
     * wrapper; only int, float, long, byte, double and boolean are paired.
     */
    private static boolean isSameOrBoxedPair(Class<?> type2, Class<?> type1) {
        if (type1 == type2) {
            return true;
        }
        if (type2 == Integer.class && type1 == int.class
                || type1 == Integer.class && type2 == int.class) {
            return true;
        }
        if (type2 == Float.class && type1 == float.class
                || type1 == Float.class && type2 == float.class) {
            return true;
        }
        if (type2 == Long.class && type1 == long.class
                || type1 == Long.class && type2 == long.class) {
            return true;
        }
        if (type2 == Byte.class && type1 == byte.class
                || type1 == Byte.class && type2 == byte.class) {
            return true;
        }
        if (type2 == Double.class && type1 == double.class
                || type1 == Double.class && type2 == double.class) {
            return true;
        }
        if (type2 == Boolean.class && type1 == boolean.class
                || type1 == Boolean.class && type2 == boolean.class) {
            return true;
        }
        return false;
    }

    public static <T> T newInstance(Class<T> classToInstantiate, Object... args) throws Exception {
        if (classToInstantiate == null) {
            throw new IllegalArgumentException("classToInstantiate cannot be null");
        }

        Class<?>[] parameterTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // As in invokeMethod, arguments must be non-null; with none, findConstructor needs a
            // public no-arg constructor.
            parameterTypes[i] = args[i].getClass();
        }

        Constructor<T> constructor = findConstructor(classToInstantiate, parameterTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    public static void setFieldValue(Class<?> type, Object obj, String name,Object value) throws Exception {
        Class<?> clz = type;
        // The class is resolved as in getFieldValue, so only fields declared in the resolved class
        // are found.
        if (obj!=null && clz == null) {
            clz = obj.getClass();
        }
        Field field = clz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(obj, value);
    }

    /**
     * The field is resolved on obj's runtime class, so obj must be non-null.
     */
    public static <T> T getField(Object obj, String fieldName) throws Exception {
        return getFieldValue(null, obj, fieldName);
    }

    public static <T> T invoke(Object obj, String methodName, Object... parameter) throws Exception {
        return invokeMethod(null, obj, methodName, parameter);
    }

    public static void setField(Object obj, String name,Object value) throws Exception {
        setFieldValue(null,obj,name,value);
    }
}
