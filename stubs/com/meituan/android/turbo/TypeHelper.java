// Stand-in for the platform's fast JSON library's type helper: builds generic types such as List<City>.
package com.meituan.android.turbo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class TypeHelper {
    private TypeHelper() {
    }

    public static Type newParameterizedType(Type rawType, Type... typeArguments) {
        return TypeToken.getParameterized(rawType, typeArguments).getType();
    }
}
