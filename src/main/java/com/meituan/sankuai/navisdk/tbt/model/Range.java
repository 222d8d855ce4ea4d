/*
 * Two inclusive index ranges, one over route coordinates and one over shape points, with a check
 * for each.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class Range {

    public int min;
    public int max;
    public int shapeMin;
    public int shapeMax;

    public boolean within(int coordIndex) {
        // Both ends count: with min 3 and max 5, indexes 3, 4 and 5 are within. A min greater than
        // max matches nothing.
        return coordIndex <= max && coordIndex >= min;
    }

    public boolean shapeWithin(int shapePointIndex) {
        return shapePointIndex <= shapeMax && shapePointIndex >= shapeMin;
    }

}
