package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.util.Range;

/**
 * A road level value that holds for the route points in range.
 */
@Keep
public class NaviLinkLevel {
    public int level;
    public Range range;

    public NaviLinkLevel() {
    }

    public int getLevel() {
        return level;
    }

    public Range getRange() {
        return range;
    }
}
