package com.meituan.mtwebkit.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection on a class of the WebView engine's, loaded through the engine's class loader: its
 * static methods called by name, with typed arguments ({@link #arg}, {@link #param}) or plain ones.
 */
public final class Hack {

    private final Class<?> clazz;

    private Hack(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * The named class from the loader; fails when the engine does not hold it.
     */
    public static Hack forName(String className, ClassLoader loader) throws ClassNotFoundException {
        return new Hack(Class.forName(className, true, loader));
    }

    /**
     * As {@link #forName}, failing with an unchecked {@link HackException}.
     */
    public static Hack into(String className, ClassLoader loader) {
        try {
            return forName(className, loader);
        } catch (ClassNotFoundException e) {
            throw new HackException(e);
        }
    }

    public static Arg arg(Object value, Class<?> type) {
        return new Arg(value, type);
    }

    public static Arg param(Object value, Class<?> type) {
        return new Arg(value, type);
    }

    /**
     * The method of the class taking the args' types, called on the class (no instance).
     */
    public Invocation method(String name, Arg... args) {
        return new Invocation(name, args);
    }

    public Invocation staticMethod(String name, Arg... args) {
        return new Invocation(name, args);
    }

    /**
     * Calls the static method of this name whose parameters take the given values; fails with an
     * unchecked {@link HackException} when there is none or it throws.
     */
    public Result invoke(String name, Object... args) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && accepts(method.getParameterTypes(), args)) {
                try {
                    method.setAccessible(true);
                    return new Result(method.invoke(null, args));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new HackException(e);
                }
            }
        }
        throw new HackException(new NoSuchMethodException(clazz.getName() + "." + name));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = wrap(types[i]);
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    public static final class Arg {
        final Object value;
        final Class<?> type;

        Arg(Object value, Class<?> type) {
            this.value = value;
            this.type = type;
        }
    }

    /**
     * One call of a method found by name and parameter types.
     */
    public final class Invocation {
        private final String name;
        private final Arg[] args;

        Invocation(String name, Arg[] args) {
            this.name = name;
            this.args = args;
        }

        public Object invoke() throws ReflectiveOperationException {
            Class<?>[] types = new Class<?>[args.length];
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i].type;
                values[i] = args[i].value;
            }
            Method method = clazz.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, values);
        }
    }

    /**
     * What a call returned.
     */
    public static final class Result {
        private final Object value;

        Result(Object value) {
            this.value = value;
        }

        public Object get() {
            return value;
        }
    }

    public static class HackException extends RuntimeException {
        HackException(Throwable cause) {
            super(cause);
        }
    }
}
