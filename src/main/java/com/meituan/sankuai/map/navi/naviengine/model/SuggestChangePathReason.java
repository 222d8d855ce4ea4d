/*
 * Immutable pair of integers for the time saved and the distance saved. Both are set only in the
 * constructor, and there are no setters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class SuggestChangePathReason {
    private int saveTime;
    private int saveDist;

    public SuggestChangePathReason(int saveTime, int saveDist) {
        this.saveTime = saveTime;
        this.saveDist = saveDist;
    }

    public int getSaveDist() {
        return saveDist;
    }

    public int getSaveTime() {
        return saveTime;
    }
}
