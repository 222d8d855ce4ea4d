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
    String filePath;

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

    /**
     * Where the script was loaded from, for the engine's logs.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
