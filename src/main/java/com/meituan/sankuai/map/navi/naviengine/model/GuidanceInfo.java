/*
 * A plain data holder for one guidance item: a text, an id, four integer codes, a flag and a delay
 * value. They are set all at once through the full constructor or one at a time through setters,
 * and read back through getters. Nothing is checked or derived, so each value comes back exactly
 * as the caller stored it. The androidx @Keep annotation stops code shrinking from removing or
 * renaming the class, which matters wherever it is looked up by name.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class GuidanceInfo{
    String guidanceText;
    int guidanceLevel;
    int featureType;
    int guidanceType;
    int ringType;
    boolean breakOther;
    int maxDelayTime;
    String guidanceId;

    /**
     * The no-argument constructor leaves guidanceText and guidanceId null, the five ints at 0 and
     * breakOther false. A caller that fills only some setters gets these defaults for the rest.
     */
    public GuidanceInfo(){

    }

    public GuidanceInfo(String guidanceText, int guidanceLevel, int featureType, int guidanceType, int ringType, boolean breakOther, int maxDelayTime, String guidanceId){
        this.guidanceText = guidanceText;
        this.guidanceLevel = guidanceLevel;
        this.featureType = featureType;
        this.guidanceType = guidanceType;
        this.ringType = ringType;
        this.breakOther = breakOther;
        this.maxDelayTime = maxDelayTime;
        this.guidanceId = guidanceId;
    }

    public int getFeatureType() {
        return featureType;
    }

    public String getGuidanceId() {
        return guidanceId;
    }

    public int getGuidanceLevel() {
        return guidanceLevel;
    }

    public String getGuidanceText() {
        return guidanceText;
    }

    public int getGuidanceType() {
        return guidanceType;
    }

    public int getMaxDelayTime() {
        return maxDelayTime;
    }

    public int getRingType() {
        return ringType;
    }

    public boolean isBreakOther() {
        return breakOther;
    }

    public void setBreakOther(boolean breakOther) {
        this.breakOther = breakOther;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public void setGuidanceId(String guidanceId) {
        this.guidanceId = guidanceId;
    }

    public void setGuidanceLevel(int guidanceLevel) {
        this.guidanceLevel = guidanceLevel;
    }

    public void setGuidanceText(String guidanceText) {
        this.guidanceText = guidanceText;
    }

    public void setGuidanceType(int guidanceType) {
        this.guidanceType = guidanceType;
    }

    public void setMaxDelayTime(int maxDelayTime) {
        this.maxDelayTime = maxDelayTime;
    }

    public void setRingType(int ringType) {
        this.ringType = ringType;
    }
}
