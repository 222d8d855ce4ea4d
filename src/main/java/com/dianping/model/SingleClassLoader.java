/*
 * Class loader that answers the one class it was built with and hands every other name to the
 * standard ClassLoader lookup.
 */
package com.dianping.model;

/**
 * 只负责加载一个指定类的classloader，其他类交给父加载器
 */
public class SingleClassLoader extends ClassLoader {

    private final Class clazz;
    private final String className;

    public SingleClassLoader(Class clazz) {
        this.clazz = clazz;
        this.className = clazz.getName();
    }

    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // Compares against the exact name from Class.getName, so a nested class must be asked for
        // in its Outer$Inner form.
        if (this.className.equals(className)) {
            return clazz;
        } else {
            return super.loadClass(className);
        }
    }

}
