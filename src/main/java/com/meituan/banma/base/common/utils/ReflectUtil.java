/*
 * Wraps Java reflection so callers can read and write fields and invoke methods, private ones
 * included, without handling checked exceptions. Lookup helpers start at a class and walk up its
 * superclass chain to find a field or method by name, by type or by exact signature. The value
 * accessors then force accessibility and read, write or invoke through what was found. Failures
 * are absorbed rather than thrown. The primitive getters return -1 or false, the generic getters
 * and invokers return null, and each error is either printed or logged under TAG.
 */
package com.meituan.banma.base.common.utils;

import android.util.Log;

import com.meituan.banma.base.common.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectUtil {

    public static final String TAG = "ReflectUtil";

    /**
     * Forces access on f, then writes the long; for a static field Field.setLong ignores obj. Only
     * IllegalAccessException is caught, so a wrong field type or a non-matching obj still throws
     * IllegalArgumentException to the caller.
     */
    public static void setLongField(Object obj, Field f, long value) {
        try {
            f.setAccessible(true);
            f.setLong(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setObjectField(Object obj, Field f, Object value) {
        try {
            f.setAccessible(true);
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the same body as setObjectField; the String parameter only narrows what callers may
     * pass.
     */
    public static void setStringField(Object obj, Field f, String value) {
        try {
            f.setAccessible(true);
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Class.forName loads and initializes the class. Any Exception, such as
     * ClassNotFoundException, is printed and null returned. Errors such as
     * ExceptionInInitializerError are not caught.
     */
    public static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A false return can mean either a stored false or an access failure; callers cannot tell the
     * two apart.
     */
    public static boolean getBooleanField(Object obj, Field f) {
        try {
            f.setAccessible(true);
            return f.getBoolean(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On an access failure it returns -1, which matches a stored -1.0; the float, int and long
     * getters below use the same sentinel.
     */
    public static double getDoubleField(Object obj, Field f) {
        try {
            f.setAccessible(true);
            return f.getDouble(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns a field whose declared type is exactly fieldType, compared by identity, so int does
     * not match Integer and a subtype does not match. The superclass is searched only when the
     * current class declares no fields at all.
     */
    public static Field getFieldByType(Class<?> targetClass, Class<?> fieldType) {
        Class c = targetClass;
        Field[] fields = c.getDeclaredFields();
        if (fields.length <= 0) {
            //if no field found in current class, check its super class
            c = targetClass.getSuperclass();
            if (c == null) {
                //has no super class now, return null
                return null;
            } else {
                return getFieldByType(c, fieldType);
            }
        }
        // getDeclaredFields returns fields in no specified order, so when two fields share the
        // type, either one may be returned.
        for (Field field : fields) {
            if (field.getType() == fieldType) {
                return field;
            }
        }
        return null;
    }

    /**
     * Searches the class's own fields of any visibility, then recurses on NoSuchFieldException
     * until the superclass is null. The nearest declaration wins, so a subclass field hides a
     * parent field of the same name.
     */
    public static Field getDeclaredFieldByName(Class<?> targetClass, String fieldName) {
        try {
            return targetClass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Class superClass = targetClass.getSuperclass();
            if (superClass == null) {
                return null;
            } else {
                return getDeclaredFieldByName(superClass, fieldName);
            }
        }
    }


    /**
     * Looks only at the runtime class of cls, not its superclasses, and returns the field already
     * accessible. Any exception, including the NullPointerException from a null cls, is printed
     * and null returned.
     */
    public static Field getAccessibleField(Object cls, String name) {
        try {
            Field f = cls.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过类型来获取指定对象的成员变量
     *
     * @param object 指定对象
     * @param type   变量类型
     * @return 获得的成员变量
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValueByType(Object object, Class<?> type) {
        T t = null;
        if (object != null && type != null) {
            try {
                // The cast to T is erased at run time, so a wrong T fails with ClassCastException
                // at the caller's assignment, not inside this try.
                Field field = getFieldByType(object.getClass(), type);
                if (field != null) {
                    field.setAccessible(true);
                    t = (T) field.get(object);
                }
            } catch (Throwable e) {
                LogUtils.logError(TAG, "get field with type " + type + " of " + object + " error\n" + Log.getStackTraceString(e));
            }
        }
        return t;
    }

    /**
     * 通过成员变量名称来获取指定对象的成员变量
     *
     * @param object    指定对象
     * @param fieldName 成员变量名称
     * @return 获得的成员变量
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValueByName(Object object, String fieldName) {
        T t = null;
        if (object != null && fieldName != null) {
            try {
                // Because Throwable is caught, any failure is logged and yields null. That null
                // looks the same as a field that really holds null.
                final Field field = getDeclaredFieldByName(object.getClass(), fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    t = (T) field.get(object);
                }
            } catch (Throwable e) {
                LogUtils.logError(TAG, "get field " + fieldName + " of " + object + " error\n" + Log.getStackTraceString(e));
            }
        }
        return t;
    }

    public static float getFloatField(Object obj, Field f) {
        try {
            f.setAccessible(true);
            return f.getFloat(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Field.getInt widens byte, short and char fields. A long or floating-point field throws
     * IllegalArgumentException, which is not caught here.
     */
    public static int getIntField(Object obj, Field f) {
        try {
            f.setAccessible(true);
            return f.getInt(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static long getLongField(Object obj, Field f) {
        try {
            f.setAccessible(true);
            return f.getLong(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * getDeclaredMethod needs the exact parameter types, with no widening or boxing. The walk
     * follows superclasses only, so methods declared solely in interfaces are not found.
     */
    private static Method findDeclaredMethod(Class<?> c, String methodName, Class<?>[] params) {
        try {
            return c.getDeclaredMethod(methodName, params);
        } catch (NoSuchMethodException e) {
            Class superClass = c.getSuperclass();
            if (superClass == null) {
                return null;
            } else {
                return findDeclaredMethod(superClass, methodName, params);
            }
        }
    }

    /**
     * On an access failure it returns a fresh instance of the field's type instead of its value.
     * For primitive or interface types, or types without an accessible no-arg constructor,
     * newInstance yields null.
     */
    public static Object getFieldValue(Object obj, Field field) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return newInstance(field.getType());
        }
    }

    /**
     * 通过成员变量名称来获取指定类型的静态变量
     *
     * @param clazz     指定类型
     * @param fieldName 成员变量名称
     * @return 获得的成员变量
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStaticFieldValue(Class<?> clazz, String fieldName) {
        T t = null;
        if (clazz != null && fieldName != null) {
            try {
                final Field field = getDeclaredFieldByName(clazz, fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    // For a static field the argument to get is ignored. If the name resolves to
                    // an instance field, get throws IllegalArgumentException, which is logged, and
                    // null is returned.
                    t = (T) field.get(clazz);
                }
            } catch (Throwable e) {
                LogUtils.logError(TAG, "get field " + fieldName + " of " + clazz + " error\n" + Log.getStackTraceString(e));
            }
        }
        return t;
    }

    /**
     * Returns the value only when it is a String. A null value, a value of another type and an
     * access failure all give an empty string.
     */
    public static String getStringField(Object obj, Field f) {
        try {
            f.setAccessible(true);
            Object result = f.get(obj);
            if (result instanceof String) {
                return (String) result;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Invoke method with args in an object
     *
     * @param objArgs type: Object[]
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeMethod(Object object, String method, Class[] arg0Types, Object[] objArgs) {
        T t = null;
        // A null argument or a length mismatch between the type and value arrays returns null
        // without logging. A void method also yields null.
        if (object != null && method != null && arg0Types != null && objArgs != null && arg0Types.length == objArgs.length) {
            try {
                final Class<?> clazz = object.getClass();
                final Method m = findDeclaredMethod(clazz, method, arg0Types);
                if (m != null) {
                    m.setAccessible(true);
                    // Exceptions thrown by the target method arrive wrapped in
                    // InvocationTargetException and are caught by the Throwable handler below.
                    t = (T) m.invoke(object, objArgs);
                }
            } catch (Throwable e) {
                LogUtils.logError(TAG, "Invoke " + method + "(" + Arrays.toString(arg0Types) + ") of " + object + " error\n" + Log.getStackTraceString(e));
            }
        }
        return t;
    }

    /**
     * Invoke static method with one or more args
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeStaticMethod(Class<?> clazz, String method, Class[] arg0Types, Object[] objArgs) {
        T t = null;
        if (clazz != null && method != null && arg0Types != null && objArgs != null && arg0Types.length == objArgs.length) {
            try {
                final Method m = findDeclaredMethod(clazz, method, arg0Types);
                if (m != null) {
                    m.setAccessible(true);
                    // For a static method the receiver is ignored; an instance method matched by
                    // signature fails here with IllegalArgumentException and is logged.
                    t = (T) m.invoke(clazz, objArgs);
                }
            } catch (Throwable e) {
                LogUtils.logError(TAG, "Invoke " + method + "(" + Arrays.toString(arg0Types) + ") of " + clazz + " error\n" + Log.getStackTraceString(e));
            }
        }
        return t;
    }

    /**
     * 反射调用 static method，自动从 args 中获取参数类型，目前仅支持基础类型
     *
     * @param cls    类
     * @param method 方法名
     * @param args   参数
     */
    public static Object invokeStaticMethodAuto(Class cls, String method, Object... args) {
        // Builds the signature from each argument's runtime class, mapping wrappers to primitives.
        // For example, arguments (5, "a") become (int, String), so a method declared with Integer
        // or Object parameters is not matched.
        Class[] cl;
        if (args != null) {
            cl = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                // A null element throws NullPointerException here, outside the try, so it reaches
                // the caller.
                Class clz = args[i].getClass();
                if (clz == Integer.class) {
                    cl[i] = int.class;
                } else if (clz == Long.class) {
                    cl[i] = long.class;
                } else if (clz == Double.class) {
                    cl[i] = double.class;
                } else if (clz == Float.class) {
                    cl[i] = float.class;
                } else if (clz == Boolean.class) {
                    cl[i] = boolean.class;
                } else if (clz == Character.class) {
                    cl[i] = char.class;
                } else if (clz == Byte.class) {
                    cl[i] = byte.class;
                } else if (clz == Short.class) {
                    cl[i] = short.class;
                } else {
                    cl[i] = clz;
                }
            }
        } else {
            // A null args array searches for a zero-parameter method; Method.invoke accepts null
            // args for such a method.
            cl = new Class[0];
        }

        try {
            // Unlike findDeclaredMethod, getMethod finds only public methods, including inherited
            // ones.
            Method m = cls.getMethod(method, cl);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Class.newInstance needs an accessible no-arg constructor, and its failures return null. An
     * exception thrown by the constructor itself is not caught here.
     */
    public static <T> T newInstance(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setBooleanField(Object obj, Field f, boolean value) {
        try {
            f.setAccessible(true);
            f.setBoolean(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setDoubleField(Object obj, Field f, double value) {
        try {
            f.setAccessible(true);
            f.setDouble(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过成员变量名称来设置指定对象的成员变量
     *
     * @param object    指定对象
     * @param fieldName 成员变量名称
     * @param value     成员变量的值
     * @return 是否设置成功
     */
    public static boolean setFieldValueByName(Object object, String fieldName, Object value) {
        boolean isSet = false;
        if (object != null && fieldName != null) {
            try {
                final Field field = getDeclaredFieldByName(object.getClass(), fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    // A value of the wrong type makes set throw IllegalArgumentException. It is
                    // caught as Throwable, so the method returns false.
                    field.set(object, value);
                    isSet = true;
                }
            } catch (Throwable e) {
                LogUtils.logError(TAG, "set field " + fieldName + " of " + object + " error\n" + Log.getStackTraceString(e));
            }
        }
        return isSet;
    }

    public static void setFloatField(Object obj, Field f, float value) {
        try {
            f.setAccessible(true);
            f.setFloat(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Field.setInt widens into long, float and double fields. A narrower field such as short
     * throws IllegalArgumentException, which is not caught here.
     */
    public static void setIntField(Object obj, Field f, int value) {
        try {
            f.setAccessible(true);
            f.setInt(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoke method without arg in an object
     */
    public static <T> T invokeNoArgMethod(Object object, String method) {
        // Empty arrays pass the length check, so only a zero-parameter method can match.
        return invokeMethod(object, method, new Class[]{}, new Object[]{});
    }

    /**
     * Invoke static method without arg
     */
    public static <T> T invokeStaticNoArgMethod(Class<?> clazz, String method) {
        return invokeStaticMethod(clazz, method, new Class[]{}, new Object[]{});
    }

}
