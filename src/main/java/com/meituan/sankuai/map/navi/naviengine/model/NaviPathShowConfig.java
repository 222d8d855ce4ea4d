/*
 * Wraps a single int draw type, set once in the constructor and read back through getPathDrawType
 * under a different name.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviPathShowConfig {
    @Keep
    private int drawType;

    public NaviPathShowConfig(int drawType) {
        this.drawType = drawType;
    }

    public int getPathDrawType() {
        return drawType;
    }
}
