/*
 * Holds one limit tip: an int type, a NaviAdmin and an array of texts. It is filled either by the
 * three-argument constructor or by setters after the no-argument one.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviLimitTip {
    int type;
    NaviAdmin admin;
    String[] texts;
    public NaviLimitTip(){

    }

    public  NaviLimitTip(int type, NaviAdmin admin, String[] texts){
        this.type = type;
        this.admin = admin;
        this.texts = texts;
    }

    public NaviAdmin getAdmin() {
        return admin;
    }

    /**
     * Returns the stored array, not a copy. It is null if never set.
     */
    public String[] getTexts() {
        return texts;
    }

    public int getType() {
        return type;
    }

    public void setAdmin(NaviAdmin admin) {
        this.admin = admin;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setType(int type) {
        this.type = type;
    }
}
