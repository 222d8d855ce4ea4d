/*
 * Backs a Java dynamic proxy with a Lua table: each interface call looks up the same-named field
 * of the wrapped LuaObject and calls it with the Java arguments, under the LuaState lock.
 */
package com.meituan.android.common.moon.luajava;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LuaInvocationHandler implements InvocationHandler {
    private LuaObject luaObject;

    public LuaInvocationHandler(LuaObject luaObject) {
        this.luaObject = luaObject;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws LuaException {
        synchronized (luaObject.luaState) { //锁定LuaState，防止多线程同时访问
            String methodName = method.getName();   //获得被调用的方法名
            LuaObject function = luaObject.getField(methodName);    //获得对象中同名的lua函数
            if (function.isNil())    //若该函数为空，返回空
                return null;
            Object ret = null;
            Class<?> retType = method.getReturnType();   //返回的类型

            // A method declared void reports Void.TYPE, while one declared with the boxed Void
            // type reports Void.class, so both are checked.
            if (retType.equals(Void.class) || retType.equals(Void.TYPE)) {
                function.call(args, 0); //返回值为空，直接调用
            } else {
                ret = function.call(args, 1)[0];    //否则取第一个返回值

                if (ret != null && ret instanceof Double) {  //Lua数值以Double返回，需要转为方法的返回类型
                    ret = LuaState.convertLuaNumber((Double) ret, retType);
                }
            }
            return ret;
        }
    }
}
