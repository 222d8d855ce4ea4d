/*
 * Reflection helpers that tolerate failure: name lookups fall back to "", class loading returns
 * null, and one helper extracts a single generic type argument.
 */
package com.sankuai.saas.framework.utils;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ClzUtils {

  private ClzUtils() {
    throw new IllegalStateException("shouldn't init instance");
  }

  /**
   * Observable<String> gives String.class, a raw type gives null, and two or more arguments fail
   * checkState. A non-Class argument, such as a nested parameterized type, is resolved by name
   * through loadClass, giving null when no class has that name.
   */
  @Nullable
  public static Class<?> getTypeArgumentClass(Type type) {
    if (!ParameterizedType.class.isInstance(type)) {
      return null;
    }

    Type[] typeAndArgs = ((ParameterizedType) type).getActualTypeArguments();
    Preconditions.checkState(
        null == typeAndArgs || 0 == typeAndArgs.length || 1 == typeAndArgs.length);

    return null == typeAndArgs || 0 == typeAndArgs.length
        ? null
        : Class.class.isInstance(typeAndArgs[0])
            ? Class.class.cast(typeAndArgs[0])
            : loadClass(typeAndArgs[0].toString());
  }

  /**
   * 返回类的基础类名
   */
  public static String getSimpleClassName(Class clz) {
    if (null == clz) {
      return "";
    }
    try {
      return clz.getSimpleName();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * 获取方法所在类的类名
   */
  public static String getDeclaringClassName(Method method) {
    try {
      // getCanonicalName returns null for local and anonymous classes, so callers may get null as
      // well as "".
      return method.getDeclaringClass().getCanonicalName();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * 获取方法的名字
   */
  public static String getMethodName(Method method) {
    if (null == method) {
      return "";
    }
    try {
      return method.getName();
    } catch (Exception e) {
      return "";
    }
  }

  @Nullable
  public static Class<?> loadClass(String clzName) {
    try {
      // Any exception, such as ClassNotFoundException, yields null.
      return Class.forName(clzName);
    } catch (Exception ignore) {
    }
    return null;
  }
}
