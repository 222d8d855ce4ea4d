package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.util.Range;

/**
 * A road kind value that holds for the route points in range.
 */
@Keep
public class NaviLinkKind {
    public int kind;
    public Range range;

    public NaviLinkKind() {
    }

    public int getKind() {
        return kind;
    }

    public Range getRange() {
        return range;
    }
}
