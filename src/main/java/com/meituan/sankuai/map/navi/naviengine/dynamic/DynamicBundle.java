package com.meituan.sankuai.map.navi.naviengine.dynamic;

import androidx.annotation.Keep;

/**
 * A named, versioned script module that the engine loads at run time.
 */
@Keep
public class DynamicBundle {
    String name;
    String version;
    String script;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
