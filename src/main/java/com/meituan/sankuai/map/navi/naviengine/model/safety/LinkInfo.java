/*
 * Describes one road link by id, name, lane count, road level and source codes. EventOnCross,
 * EventOnRoad, WarningOnCross and WarningOnRoad all build on it.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class LinkInfo {
    long  linkId;
    String  name;
    //车道数
    int laneNum;
    //道路等级
    int levelType;
    /**
     * Kept by reference, so changes made through getSources show in this object.
     */
    int [] sources;

    /**
     * laneNum and levelType are both int, so swapping them compiles but mixes the two fields.
     */
    public LinkInfo(long linkId, String name, int laneNum, int levelType, int[] sources) {
        this.linkId = linkId;
        this.name = name;
        this.laneNum = laneNum;
        this.levelType = levelType;
        this.sources = sources;
    }

    public int getLaneNum() {
        return laneNum;
    }

    public int getLevelType() {
        return levelType;
    }

    public long getLinkId() {
        return linkId;
    }

    public String getName() {
        return name;
    }

    public int[] getSources() {
        return sources;
    }
}
