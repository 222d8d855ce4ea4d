// Stand-in for the platform's fast JSON library's type helper: builds generic types such as List<City>.
package com.meituan.android.turbo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeHelper {
    private TypeHelper() {
    }

    public static Type newParameterizedType(Type rawType, Type... typeArguments) {
        return TypeToken.getParameterized(rawType, typeArguments).getType();
    }

    /** The class behind a type: List for List<City>, City[] for a generic array of City. */
    public static Class getRawType(Type type) {
        return TypeToken.get(type).getRawType();
    }

    /** The type arguments of a parameterized type; Object for each of a raw Map or Collection. */
    public static Type[] getTypeArguments(Type type) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments();
        }
        return new Type[] {Object.class, Object.class};
    }

    /** The element type of an array type. */
    public static Type getComponentType(Type type) {
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType) type).getGenericComponentType();
        }
        return getRawType(type).getComponentType();
    }
}
