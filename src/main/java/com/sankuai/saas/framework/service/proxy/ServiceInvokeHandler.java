/*
 * Implements a dynamic-proxy handler that forwards each service-interface call to a real
 * implementation, or makes up a default return value when there is no implementation or the call
 * fails. invoke is the entry point. With a target, it calls the same Method by reflection; on any
 * exception it logs through BundleLog and falls back to mockResult. mockResult unwraps an
 * Observable return type to its element type. mockValueForType then picks the value from
 * annotations on the interface method: a @DefParameter argument first, then a type-specific
 * @DefXxx default, then a zero-like value.
 */
package com.sankuai.saas.framework.service.proxy;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.exception.IllegalBundleConfigException;
import com.sankuai.saas.framework.service.annotation.DefBoolean;
import com.sankuai.saas.framework.service.annotation.DefChar;
import com.sankuai.saas.framework.service.annotation.DefDouble;
import com.sankuai.saas.framework.service.annotation.DefFloat;
import com.sankuai.saas.framework.service.annotation.DefInt;
import com.sankuai.saas.framework.service.annotation.DefLong;
import com.sankuai.saas.framework.service.annotation.DefParameter;
import com.sankuai.saas.framework.service.annotation.DefShort;
import com.sankuai.saas.framework.service.annotation.DefString;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.ClzUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

import rx.Observable;

public final class ServiceInvokeHandler implements InvocationHandler {
  private static final String TAG = "ServiceProxy";
  /**
   * Implementation to delegate to; when null, every call is answered by the mock path.
   */
  @Nullable private final Object target;

  public ServiceInvokeHandler(@Nullable Object target) {
    this.target = target;
  }

  /**
   * True when clz equals, or is a subtype of, some entry, so primitive and boxed forms share one
   * branch; Integer.class matches the int/Integer pair through its second entry.
   */
  private static boolean isAssignableFromAny(final Class<?> clz, final Collection<Class<?>> coll) {
    for (final Class<?> temp : coll) {
      if (temp.isAssignableFrom(clz)) {
        return true;
      }
    }
    return false;
  }

  private Object mockResult(Method method, Object[] args) {
    Class<?> clz = method.getReturnType();
    if (!clz.isPrimitive() && clz.isAssignableFrom(Observable.class)) {
      return Observable.just(
          mockValueForType(method, ClzUtils.getTypeArgumentClass(method.getGenericReturnType()), args));
    }
    return mockValueForType(method, clz, args);
  }

  private static Object mockValueForType(Method method, Class<?> type, Object[] args) {
    DefParameter param = method.getAnnotation(DefParameter.class);
    if (param != null) {
      Pair<Boolean, Object> pair = resolveParameter(method, param, args);
      if (pair.first) {
        return pair.second;
      }
    }

    if (type == null) {
      return null;
    }

    if (isAssignableFromAny(type, Arrays.asList(void.class, Void.class))) {
      return null;
    } else if (isAssignableFromAny(type, Arrays.asList(boolean.class, Boolean.class))) {
      // Without its annotation each branch returns its type's zero value: false here, (char) 0,
      // numeric zeros, or "" for strings.
      DefBoolean defBoolean = method.getAnnotation(DefBoolean.class);
      return null == defBoolean ? false : defBoolean.value();
    } else if (isAssignableFromAny(type, Arrays.asList(char.class, Character.class))) {
      DefChar defChar = method.getAnnotation(DefChar.class);
      return null == defChar ? (char) 0 : defChar.value();
    } else if (isAssignableFromAny(type, Arrays.asList(short.class, Short.class))) {
      DefShort defShort = method.getAnnotation(DefShort.class);
      return null == defShort ? (short) 0 : defShort.value();
    } else if (isAssignableFromAny(type, Arrays.asList(int.class, Integer.class))) {
      DefInt defInt = method.getAnnotation(DefInt.class);
      return null == defInt ? 0 : defInt.value();
    } else if (isAssignableFromAny(type, Arrays.asList(long.class, Long.class))) {
      DefLong defLong = method.getAnnotation(DefLong.class);
      return null == defLong ? 0L : defLong.value();
    } else if (isAssignableFromAny(type, Arrays.asList(float.class, Float.class))) {
      DefFloat defFloat = method.getAnnotation(DefFloat.class);
      return null == defFloat ? 0F : defFloat.value();
    } else if (isAssignableFromAny(type, Arrays.asList(double.class, Double.class))) {
      DefDouble defDouble = method.getAnnotation(DefDouble.class);
      return null == defDouble ? 0D : defDouble.value();
    } else if (isAssignableFromAny(type, Arrays.asList(CharSequence.class, String.class))) {
      DefString defString = method.getAnnotation(DefString.class);
      return null == defString ? "" : defString.value();
    }

    return null;
  }

  private static Pair<Boolean, Object> resolveParameter(
      @NonNull Method method, DefParameter parameter, Object[] args) {
    int index = parameter.value();
    if (index >= 0 && args != null && index < args.length) {
      return Pair.create(Boolean.TRUE, args[index]);
    } else {
      if (BundleContext.isStrict()) {
        throw new IllegalBundleConfigException(
            "the method (%s#%s) annotated with @%s is illegal, plz check",
            ClzUtils.getDeclaringClassName(method), ClzUtils.getMethodName(method),
            DefParameter.class.getSimpleName());
      }
    }
    return Pair.create(Boolean.FALSE, null);
  }

  /**
   * The reflective failures are split only to vary the log message. Each one falls through to the
   * same mock fallback below.
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    // With no target the mock is returned directly; if building it throws, the error is logged and
    // null is returned.
    if (null == target) {
      try {
        return mockResult(method, args);
      } catch (Exception e) {
        BundleLog.logServiceException(TAG, method, "target is null, service dynamic proxy mock result fail", e);
      }
    } else {
      try {
        method.setAccessible(true);
        return method.invoke(target, args);
      } catch (SecurityException e) {
        BundleLog.logServiceException(
            TAG,
            method,
            "the method's ("
                + ClzUtils.getMethodName(method)
                + ") access permission is private",
            e);
      } catch (IllegalAccessException e) {
        BundleLog.logServiceException(
            TAG,
            method,
            "access the method("
                + ClzUtils.getMethodName(method)
                + ") is illegal",
            e);
      } catch (InvocationTargetException e) {
        BundleLog.logServiceException(TAG, method, "invoke method(" + ClzUtils.getMethodName(method) + ") error", e);
      } catch (Exception e) {
        BundleLog.logServiceException(TAG, method, "invoke method(" + ClzUtils.getMethodName(method) + ") unknown error", e);
      }
      // Reached only after the real invocation threw, so the caller gets the value it would get
      // with no target.
      try {
        return mockResult(method, args);
      } catch (Exception e) {
        BundleLog.logServiceException(TAG, method, "service dynamic proxy mock result fail", e);
      }
    }
    return null;
  }
}
