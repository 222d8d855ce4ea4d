// Stand-in for the web container's reflection helper: the type argument a subclass binds.
package com.sankuai.titans.protocol.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectUtils {

    /**
     * The index-th type argument of the first parameterized superclass of clz, or Object where no
     * superclass binds one.
     */
    public static Type getGenericTypeArgument(Class<?> clz, int index) {
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                return index < args.length ? args[index] : Object.class;
            }
        }
        return Object.class;
    }
}
