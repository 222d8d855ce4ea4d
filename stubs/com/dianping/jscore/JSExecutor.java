// Stand-in for the Picasso JS engine bridge's executor (a JS context): it keeps the native functions
// and global objects given to it, but this host has no JS engine, so running a script fails.
package com.dianping.jscore;

import java.util.HashMap;
import java.util.Map;

public class JSExecutor {

    private final Map<String, JavaScriptInterface> interfaces = new HashMap<>();
    private final Map<String, Value> globals = new HashMap<>();

    public static JSExecutor create() {
        return new JSExecutor();
    }

    public void addJavaScriptInterface(String name, JavaScriptInterface javaScriptInterface) {
        interfaces.put(name, javaScriptInterface);
    }

    public void injectGlobalJSObject(String name, Value value) {
        globals.put(name, value);
    }

    public void execJS(String script, String fileName) {
        throw new IllegalStateException("no JS engine on this host: " + fileName);
    }
}
