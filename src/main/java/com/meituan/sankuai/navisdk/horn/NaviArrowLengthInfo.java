/*
 * Mutable pair of an arrow minimum and a length; the minimum is stored as a float but only ever
 * set from ints, so getMin returns whole numbers.
 */
package com.meituan.sankuai.navisdk.horn;

import androidx.annotation.Keep;

@Keep
public class NaviArrowLengthInfo {

    private float min;
    // 导航相关箭头长度
    private int length;
    
    public NaviArrowLengthInfo(int min, int length) {
        this.min = min;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public float getMin() {
        return min;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
