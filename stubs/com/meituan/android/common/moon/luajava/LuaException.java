// Stand-in for the Lua engine bridge's error (the embedded Lua VM is native and absent here).
package com.meituan.android.common.moon.luajava;

public class LuaException extends Exception {

    public LuaException(String message) {
        super(message);
    }
}
