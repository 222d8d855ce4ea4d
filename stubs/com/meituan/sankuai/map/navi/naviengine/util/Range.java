// Stand-in for the navigation engine's index range value (naviengine util): min/max route point indexes, shapeMin/shapeMax shape point indexes.
package com.meituan.sankuai.map.navi.naviengine.util;

public class Range {
    public int min;
    public int max;
    public int shapeMin;
    public int shapeMax;

    public Range() {
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean Contain(int index) {
        return index >= min && index <= max;
    }
}
