// Stand-in for the Lua engine bridge's VM state: the embedded Lua VM is native and absent here, so no script runs; a value read from the stack is nil, and a global set from Java is dropped.
package com.meituan.android.common.moon.luajava;

public class LuaState {

    private Object top;

    public LuaObject getLuaObject(int index) {
        return new LuaObject(this, null);
    }

    public void pushJavaFunction(JavaFunction function) throws LuaException {
        if (function == null) {
            throw new LuaException("null function");
        }
        top = function;
    }

    /**
     * Pops the value on top of the stack (with no VM, no global holds it).
     */
    public void setGlobal(String name) {
        top = null;
    }

    /**
     * A Lua number (a double) as the Java number type a method returns.
     */
    public static Object convertLuaNumber(Double number, Class<?> type) {
        if (type == Integer.TYPE || type == Integer.class) {
            return number.intValue();
        }
        if (type == Long.TYPE || type == Long.class) {
            return number.longValue();
        }
        if (type == Float.TYPE || type == Float.class) {
            return number.floatValue();
        }
        if (type == Short.TYPE || type == Short.class) {
            return number.shortValue();
        }
        if (type == Byte.TYPE || type == Byte.class) {
            return number.byteValue();
        }
        return number;
    }
}
