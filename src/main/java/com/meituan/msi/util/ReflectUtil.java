/*
 * Calls a method by reflection on the given object. The lookup covers only methods declared
 * directly in classForInstance, not inherited ones, and access is forced so private methods can be
 * called too.
 */
package com.meituan.msi.util;

import java.lang.reflect.Method;

public class ReflectUtil {
    public static <T> T invokeMethod(Class classForInstance, String methodName, Object object, Class<?>[] parameterType, Object[] args) {
        if (object == null) {
            throw new IllegalArgumentException("instance cannot be null");
        }
        Method method = null;
        if (classForInstance != null) {
            try {
                method = classForInstance.getDeclaredMethod(methodName, parameterType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (method != null) {
            try {
                method.setAccessible(true);
                return (T) method.invoke(object, args);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Null here covers a null class, a missing method, an exception thrown by the call, and a
        // method that returned null or is void.
        return null;
    }
}
