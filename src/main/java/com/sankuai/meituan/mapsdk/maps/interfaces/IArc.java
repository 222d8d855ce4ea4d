/*
 * Map element filled from a float point array and an int colour array. It exposes both arrays
 * along with its bounds, colour and width.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public interface IArc extends IMapElement {

    /**
     * Points and colours are supplied together in a single call.
     */
    void fillPointsAndColors(float[] points, int[] colors);

    float[] getPoints();

    LatLngBounds getBounds();

    void setColor(int color);

    int getColor();

    void setWidth(float width);

    float getWidth();

    int[] getColors();


}
