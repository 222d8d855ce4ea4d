package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

/**
 * A voice prompt request passed to the engine.
 */
@Keep
public class SoundInfo {
    int type;

    public SoundInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
