/*
 * Base for Java code callable from Lua: subclasses implement execute and read arguments through
 * getParam, and register binds the instance to a Lua global name.
 */
package com.meituan.android.common.moon.luajava;

public abstract class JavaFunction {
    protected LuaState L;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public LuaObject getParam(int index) {
        return L.getLuaObject(index);
    }

    public abstract int execute() throws LuaException;

    //将本函数注册为Lua全局变量
    public void register(String name) throws LuaException {
        synchronized (L) {  //锁定LuaState，防止多线程同时访问
            L.pushJavaFunction(this);
            L.setGlobal(name);
        }
    }
}
