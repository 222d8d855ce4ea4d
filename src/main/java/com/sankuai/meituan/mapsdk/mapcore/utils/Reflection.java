/*
 * Reflection helpers that find methods, fields and constructors, make them accessible, and then
 * invoke them, read them or build objects, by class or by class name. Most static helpers catch
 * failures, log them and return null or a false flag, so a null result can mean either a failure
 * or a real null value. A chained form works on one shared instance: forObject sets the target,
 * selectMethod resolves a method on it, and invoke calls that method. These three calls must run
 * in that order, and every caller shares the same target and method fields.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * 反射工具类
 */
public final class Reflection {

    /**
     * Method chosen by the latest selectMethod call; it is null before that call or when the
     * lookup found nothing.
     */
    private Method method;
    /**
     * The single object that every forObject call returns, so each new chain overwrites the target
     * of the previous one.
     */
    private static final Reflection sharedInstance = new Reflection();
    private Object target;

    public static Object invokeMethod(Object target, String name, Object... args) {
        // No parameter types are passed here, so only a method declared with no parameters can be
        // found.
        Method method = findDeclaredMethod(target, name);
        if (method == null) return null;
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e.toString());
        }
        return null;
    }

    /**
     * Unlike invokeMethod, this rethrows failures wrapped in RuntimeException. A null method from
     * a failed lookup also ends up here as that exception.
     */
    private static Object invokeResolved(Object instance, Method method, Object... args) {
        try {
            return method.invoke(instance, args);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * 调用 静态方法
     *
     * @param className      静态方法所在的类的完成类名
     * @param name           方法名
     * @param types          方法参数类型
     * @param args           方法参数
     * @param isShowException 是否发布 异常信息
     * @return 有2个元素的数组，第一个是是否成功调用，如果成功，则Boolean值为true,失败的话，则为false<p>
     *     第二个元素是方法的返回值
     */
    public static Object[] invokeStaticMethod(String className, String name, Class<?>[] types, Object[] args, boolean isShowException) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, types);
            method.setAccessible(true);
            Object result = method.invoke(null, args);
            // Element 0 is Boolean true on success, and element 1 is the method's return value,
            // which may itself be null.
            return new Object[]{true, result};
        } catch (Exception exception) {
            if (isShowException) {
                exception.printStackTrace();
            }
            // Every failure, from a missing class to an exception thrown by the method, gives
            // {false, null}; the stack trace is printed only when isShowException is true.
            return new Object[]{false, null};
        }
    }

    private static Method findDeclaredMethod(Object target, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            // A Class target is searched among the methods that class itself declares; any other
            // object is searched on its runtime class. In both cases inherited methods are not
            // found.
            if (target instanceof Class) {
                // 调用 静态方法, target为访问的 静态方法所在的 类
                method = ((Class) target).getDeclaredMethod(methodName, parameterTypes);
            } else {
                // 非静态方法
                method = target.getClass().getDeclaredMethod(methodName, parameterTypes);
            }
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.logError(e.toString());
        }
        // Null when no such method exists; each caller decides whether that counts as an error.
        return method;
    }

    /**
     * 获得静态变量 的 值
     *
     * @param className  静态方法所在的类的完成类名
     * @param fieldName  变量名
     * @return 静态变量的值，失败时返回 null
     */
    public static Object getStaticFieldValue(String className, String fieldName) {
        try {
            // A missing class, a missing field or an access failure all yield null.
            if (findClass(className) != null) {
                Field field = findClass(className).getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(null);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class gives null instead of an exception.
            return null;
        }
    }

    public static Object createInstance(Class<?> _class, Class[] types, Object... args) {
        try {
            Constructor<?> constructor = _class.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            // Any failure in lookup or construction is logged and yields null, including an
            // exception thrown by the constructor itself.
            return constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e.toString());
        }
        return null;
    }

    public static Object createInstanceByName(String className, Class[] types, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e.toString());
        }
        return null;
    }

    public static Object createDefaultInstance(String className) {
        // Uses the declared no-argument constructor and returns null if the class has none.
        return createInstanceByName(className, new Class[]{});
    }

    public static Reflection forObject(Object object) {
        // A null object throws NullPointerException at once, instead of failing later in
        // selectMethod.
        Objects.requireNonNull(object, "传入反射对象为空");
        sharedInstance.target = object;
        return sharedInstance;
    }

    public Reflection selectMethod(String methodName, Class<?>... parameterTypes) {
        if (TextUtils.isEmpty(methodName)) {
            // A null or empty name is rejected before any lookup takes place.
            throw new IllegalArgumentException("传入方法名为空");
        }
        method = findDeclaredMethod(target, methodName, parameterTypes);
        return sharedInstance;
    }

    public Object invoke(Object... args) {
        return invokeResolved(target, method, args);
    }

    public Object getFieldValue(String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException("传入fieldName为空");
        }
        Object value = null;
        Class clazz = target.getClass();
        // Walks up to Object and stops at the first level that declares the field, so a subclass's
        // field shadows an ancestor's same-named field. Levels without the field are logged.
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                value = field.get(target);
                return value;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logError(e.toString());
            }
            clazz = clazz.getSuperclass();
        }
        // Reaching this point means no class below Object declares the field, so the result is
        // null.
        return value;
    }

    private Reflection() {
    }
}
