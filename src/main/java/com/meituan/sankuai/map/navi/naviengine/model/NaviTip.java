/*
 * Pairs an int type with an array of text strings.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviTip {
    int type;
    String[] texts;

    public NaviTip() {

    }

    public NaviTip(int type, String[] texts) {
        this.type = type;
        this.texts = texts;
    }

    public String[] getTexts() {
        return texts;
    }

    public int getType() {
        return type;
    }

    /**
     * Keeps the passed array itself, so later writes to it by the caller change this tip.
     */
    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setType(int type) {
        this.type = type;
    }
}
