/*
 * Serializable holder for three strings: color, festival and shorttag. Each is a public field and
 * also has a getter and setter pair that read and write that same field with no checks, so null
 * passes straight through.
 */
package com.meituan.android.base.block.common;

import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class PoiDiscount implements Serializable {

    public String color;
    public String festival;
    public String shorttag;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFestival() {
        return festival;
    }

    public void setFestival(String festival) {
        this.festival = festival;
    }

    public String getShorttag() {
        return shorttag;
    }

    public void setShorttag(String shorttag) {
        this.shorttag = shorttag;
    }
}
