/*
 * Read-only display data for a traffic light at a route coordinate index: light type, colour,
 * icon, animation and text styles, the text, a countdown value, a show flag, an arrow direction
 * and a link-pair string. There are no setters, so values come only from the full constructor. The
 * empty constructor leaves the strings null, the numbers 0 and show false.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class TrafficLightCountdownInfo {
    int coordIndex;
    int lightType;
    int color;
    int iconStyle;
    int animateStyle;
    int textStyle;
    String text;
    int downCount;
    boolean show;
    int arrowDirection;
    String linkPair;

    public TrafficLightCountdownInfo() {
    }

    /**
     * The last two parameters are linkPair and then arrowDirection, the reverse of the field
     * order. Their types differ, so passing them in the wrong order fails to compile instead of
     * silently mixing them up.
     */
    public TrafficLightCountdownInfo(int coordIndex, int lightType, int color, int iconStyle, int animateStyle, int textStyle, String text, int downCount, boolean show, String linkPair, int arrowDirection) {
        this.coordIndex = coordIndex;
        this.lightType = lightType;
        this.color = color;
        this.iconStyle = iconStyle;
        this.animateStyle = animateStyle;
        this.textStyle = textStyle;
        this.text = text;
        this.downCount = downCount;
        this.show = show;
        this.arrowDirection = arrowDirection;
        this.linkPair = linkPair;
    }

    public int getAnimateStyle() {
        return animateStyle;
    }

    public int getArrowDirection() {
        return arrowDirection;
    }

    public int getColor() {
        return color;
    }

    public int getCoordIndex() {
        return coordIndex;
    }

    public int getDownCount() {
        return downCount;
    }

    public int getIconStyle() {
        return iconStyle;
    }

    public int getLightType() {
        return lightType;
    }

    public String getLinkPair() {
        return linkPair;
    }

    public boolean getShow() {
        return show;
    }

    public String getText() {
        return text;
    }

    public int getTextStyle() {
        return textStyle;
    }
}
