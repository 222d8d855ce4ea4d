/*
 * Mutable holder for one tag made of integer style, type, icon and diff values and a text string.
 * Every field has a getter and a setter.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class BackupRouteDiffTag {
    private int style;
    private int type;


    private int icon;


    private String text;


    private int diff;

    /**
     * Arguments are stored in the declared order with no validation, so text may be null.
     */
    public BackupRouteDiffTag(int style, int type, int icon, String text, int diff) {
        this.style = style;
        this.type = type;
        this.icon = icon;
        this.text = text;
        this.diff = diff;
    }

    public int getDiff() {
        return diff;
    }

    public int getIcon() {
        return icon;
    }

    public int getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }
}
