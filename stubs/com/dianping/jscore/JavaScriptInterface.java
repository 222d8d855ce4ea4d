// Stand-in for the Picasso JS engine bridge's native function: a Java method the engine's scripts call by a global name.
package com.dianping.jscore;

public interface JavaScriptInterface {

    Value exec(Value[] values);
}
