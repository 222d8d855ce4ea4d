/*
 * Map element showing a BitmapDescriptor image. It is placed either by position and anchor or by
 * LatLngBounds, and has size, bearing, opacity and transparency.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public interface IGroundOverlay extends IMapElement {

    float getAnchorX();

    float getAnchorY();

    float getBearing();

    LatLngBounds getBounds();

    double getHeight();

    BitmapDescriptor getImage();

    float getOpacity();

    LatLng getPosition();

    double getWidth();

    /**
     * saveState returns a Bundle, and restoreState accepts a Bundle of the same form.
     */
    Bundle saveState();

    void restoreState(Bundle state);

    void setAnchor(float anchorX, float anchorY);

    void setBearing(float bearing);

    void setBounds(LatLngBounds bounds);

    void setImage(BitmapDescriptor image);

    void setOpacity(float opacity);

    void setPosition(LatLng position);

    /**
     * setSize takes floats, while getWidth and getHeight return doubles.
     */
    void setSize(float width, float height);

    void setTransparency(float transparency);

    /**
     * Rotation has a deprecated legacy setter and getter pair beside setBearing and getBearing.
     */
    @Deprecated
    void setLegacyRotation(float legacyRotation);

    @Deprecated
    float getLegacyRotation();

}
