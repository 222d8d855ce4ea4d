/*
 * Static helpers for status codes and generic reflection types, used to pick adapters and
 * converters from declared types.
 */
package com.sankuai.meituan.retrofit2;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

final class Utils {
    private Utils() {
    }

    /**
     * A 2xx status code counts as success.
     */
    static boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }

    /**
     * Reduces any reflective Type to a Class. A type variable gives Object, and a wildcard gives
     * its first upper bound. A generic array builds a zero-length array to get its class, so
     * List<String>[] gives List[].class; any other Type kind throws.
     */
    static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            return java.lang.reflect.Array.newInstance(getRawType(componentType), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            return Object.class;
        }
        if (type instanceof WildcardType) {
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    /**
     * The first type argument of a parameterized type such as Call&lt;T&gt;.
     */
    static Type getParameterUpperBound(int index, ParameterizedType type) {
        // An index past the type's arguments throws. "? extends Foo" gives Foo, and a bare "?"
        // gives Object, its implicit upper bound.
        Type paramType = type.getActualTypeArguments()[index];
        if (paramType instanceof WildcardType) {
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }
}
