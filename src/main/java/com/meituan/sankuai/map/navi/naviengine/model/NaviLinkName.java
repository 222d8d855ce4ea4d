package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.util.Range;

/**
 * A road name value that holds for the route points in range.
 */
@Keep
public class NaviLinkName {
    public String name;
    public Range range;

    public NaviLinkName() {
    }

    public String getName() {
        return name;
    }

    public Range getRange() {
        return range;
    }
}
