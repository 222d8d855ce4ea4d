/*
 * Creates an object of a named class through reflection. A null name, or one present in
 * ServiceLoader.ignoredServices, gives null at once. Without arguments the declared no-arg
 * constructor is used; with arguments, the first declared constructor whose parameters accept
 * them. Any failure goes to ServiceLoader.reportError, and null is returned.
 */
package com.sankuai.meituan.serviceloader;

import java.lang.reflect.Constructor;

/**
 * Creates service instances by class name. A class marked as ignored (see
 * {@link ServiceLoader#disableService}) or one that cannot be loaded or built gives null; the
 * failure is reported to the loader's error listener.
 */
final class InstanceCreator {

    private InstanceCreator() {
    }

    static Object createInstance(ClassLoader loader, String className, Object... constructorArgs) {
        if (className == null) {
            return null;
        }
        if (ServiceLoader.ignoredServices != null && ServiceLoader.ignoredServices.containsKey(className)) {
            return null;
        }
        try {
            // Passing true runs the class's static initializers at load time.
            Class<?> clazz = Class.forName(className, true, loader);
            if (constructorArgs == null || constructorArgs.length == 0) {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                // setAccessible lets private constructors be used too.
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
            // Declared constructors come back in no fixed order, so when several accept the
            // arguments, which one is used is not fixed.
            for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
                if (matches(constructor.getParameterTypes(), constructorArgs)) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(constructorArgs);
                }
            }
            ServiceLoader.reportError(new NoSuchMethodException("no constructor of " + className + " fits the arguments"));
        } catch (Throwable t) {
            ServiceLoader.reportError(t);
        }
        return null;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object arg = args[i];
            // A null argument fits any reference parameter but never a primitive one.
            if (arg == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
                continue;
            }
            // Primitives are boxed before the check, so an Integer fits an int parameter; there is
            // no widening, so an Integer does not fit a long.
            if (!wrap(types[i]).isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // After the seven checks above, char is the only primitive left that a parameter can have.
        return Character.class;
    }
}
