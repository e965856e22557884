// Stand-in for JNLua's JavaFunction, as the Corona engine loads it: a Java function callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
    /** Called with the arguments at stack indexes 1..n; returns how many results it pushed. */
    int invoke(LuaState luaState);
}
