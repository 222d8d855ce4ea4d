/*
 * Map element with a height, a level, a colour and a list of LatLng points.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import androidx.annotation.ColorInt;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public interface IBuilding extends IMapElement {

    void setHeight(float height);

    float getHeight();

    void setLevel(int level);

    int getLevel();

    /**
     * The ColorInt annotation marks the value as a packed ARGB colour int.
     */
    void setColor(@ColorInt int color);

    @ColorInt
    int getColor();

    List<LatLng> getPoints();

}
