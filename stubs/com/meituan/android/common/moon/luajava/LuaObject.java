// Stand-in for the Lua engine bridge's reference to a Lua value: with no Lua VM here, every field is nil and a call fails.
package com.meituan.android.common.moon.luajava;

public class LuaObject {

    public final LuaState luaState;
    private final Object value;

    LuaObject(LuaState luaState, Object value) {
        this.luaState = luaState;
        this.value = value;
    }

    public boolean isNil() {
        return value == null;
    }

    public LuaObject getField(String name) {
        return new LuaObject(luaState, null);
    }

    public Object[] call(Object[] args, int resultCount) throws LuaException {
        throw new LuaException("no Lua VM: cannot call a Lua value");
    }
}
