/*
 * Circle map element with a centre, a radius, stroke and fill, visibility, z-order, clickability
 * and a point containment test.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public interface ICircle extends IMapElement{

    void setCenter(@NonNull LatLng latLng);

    LatLng getCenter();

    void setRadius(double radius);

    double getRadius();

    void setStrokeWidth(float width);

    float getStrokeWidth();

    void setStrokeColor(int color);

    int getStrokeColor();

    void setFillColor(int color);

    int getFillColor();

    @Override
    void remove();

    @Override
    String getId();

    @Override
    void setZIndex(float zIndex);

    @Override
    float getZIndex();

    /**
     * contains takes a non-null LatLng, the same rule as setCenter.
     */
    boolean contains(@NonNull LatLng point);

    @Override
    void setVisible(boolean visible);

    @Override
    boolean isVisible();

    void setClickable(boolean clickable);

    boolean isFilled();
}
