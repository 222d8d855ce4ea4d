package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How the map draws the user's location: the icon, its anchor and layer, the tracking type and the
 * accuracy circle around it. Setters return the style so calls can be chained.
 */
public class MyLocationStyle {

    private BitmapDescriptor myLocationIcon;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private float zIndex;
    private int myLocationType;
    private boolean showAccuracyCircle = true;
    private int radiusFillColor;
    private int strokeColor;
    private float strokeWidth;
    private long radiusAnimationDuration;
    private long interval = 500;
    private float maxAccuracyRadius;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle anchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    public MyLocationStyle zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle showAccuracyCircle(boolean show) {
        this.showAccuracyCircle = show;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public boolean isShowAccuracyCircle() {
        return showAccuracyCircle;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public long getRadiusAnimationDuration() {
        return radiusAnimationDuration;
    }

    /** The compass update interval, in milliseconds. */
    public long getInterval() {
        return interval;
    }

    /** The largest accuracy radius drawn; 0 or below 1 means no limit. */
    public float getMaxAccuracyRadius() {
        return maxAccuracyRadius;
    }
}
