/*
 * A marker's state and, when it wraps a marker of the map core, a front for it. Built from
 * MarkerOptions it gets its own id and keeps its fields locally; built from an IMarker it copies
 * that marker's values and passes most setter changes on to it. Removal is a one-way flag, and
 * equality follows the wrapped marker.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

public class Marker {
    /**
     * Shared counter behind the ids of option-built markers; it is read and bumped under the
     * Marker.class lock so two threads never get the same id, giving marker_1, marker_2 and so on.
     */
    private static int nextId = 1;

    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * These defaults stay only when the options passed in are null, since updateOptions otherwise
     * copies the anchor from the options.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float rotateAngle;
    private float zIndex;
    private float alpha = 1f;
    private boolean visible = true;
    private boolean clickable = true;
    private Object tag;
    private String title;
    private Animation animation;
    private boolean removed;
    private int screenX;
    private int screenY;
    private boolean fixedOnScreen;
    private boolean allowOverlap;
    private boolean ignorePlacement;
    /** The map's own marker this one stands for, when the map core made it; changes go to it too. */
    private IMarker annotation;

    public Marker(MarkerOptions options) {
        synchronized (Marker.class) {
            id = "marker_" + nextId++;
        }
        // A null options object leaves every field at its default: no position or icon, alpha 1,
        // visible and clickable true.
        updateOptions(options);
    }

    /**
     * The annotation must not be null, since its id is read at once; the id, and so equality, come
     * from the wrapped marker.
     */
    public Marker(IMarker annotation) {
        this.annotation = annotation;
        id = annotation.getId();
        position = annotation.getPosition();
        icon = annotation.getIcon();
        anchorU = annotation.getAnchorU();
        anchorV = annotation.getAnchorV();
        rotateAngle = annotation.getRotateAngle();
        zIndex = annotation.getZIndex();
        alpha = annotation.getAlpha();
        visible = annotation.isVisible();
        clickable = annotation.isClickable();
        tag = annotation.getTag();
        title = annotation.getTitle();
    }

    public IMarker getAnnotation() {
        return annotation;
    }

    /** Other markers may overlap this one (no collision). */
    public void setAllowOverlap(boolean allowOverlap) {
        this.allowOverlap = allowOverlap;
        if (annotation != null) {
            // The core marker takes the opposite flag: allowing overlap turns its collision off,
            // and disallowing it turns collision on.
            annotation.setCollisionEnabled(!allowOverlap);
        }
    }

    public boolean isAllowOverlap() {
        return allowOverlap;
    }

    /** The marker keeps its place however the labels are placed. */
    public void setIgnorePlacement(boolean ignorePlacement) {
        // Stored only; a wrapped marker is not told of this change.
        this.ignorePlacement = ignorePlacement;
    }

    public boolean isIgnorePlacement() {
        return ignorePlacement;
    }

    public String getId() {
        return id;
    }

    /**
     * Copies the fields from the options without passing them to a wrapped marker, and leaves the
     * id, title, animation and removed flag as they are.
     */
    public void updateOptions(MarkerOptions options) {
        if (options == null) return;
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotateAngle = options.getRotateAngle();
        zIndex = options.getZIndex();
        alpha = options.getAlpha();
        visible = options.isVisible();
        clickable = options.isClickable();
        tag = options.getTag();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (annotation != null) {
            annotation.setPosition(position);
        }
    }

    /**
     * Pins the marker to a screen pixel instead of a map position.
     */
    public void setPositionByPixels(int x, int y) {
        // Only stored here; the map position and any wrapped marker are left unchanged.
        this.screenX = x;
        this.screenY = y;
        this.fixedOnScreen = true;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (annotation != null) {
            annotation.setIcon(icon);
        }
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        if (annotation != null) {
            annotation.setAnchor(anchorU, anchorV);
        }
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        if (annotation != null) {
            annotation.setRotateAngle(rotateAngle);
        }
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        if (annotation != null) {
            annotation.setZIndex(zIndex);
        }
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (annotation != null) {
            annotation.setAlpha(alpha);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isVisible() {
        // A removed marker reports invisible even while its visible flag is still true.
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (annotation != null) {
            annotation.setVisible(visible);
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        if (annotation != null) {
            annotation.setClickable(clickable);
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Tag and title are kept on this object only and are not passed to a wrapped marker.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Kept for the renderer, which would play it; nothing animates here.
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }

    /**
     * The flag is set before the core marker is removed, and nothing sets it back to false.
     */
    public void remove() {
        removed = true;
        if (annotation != null) {
            annotation.remove();
        }
    }

    /**
     * Same as remove.
     */
    public void destroy() {
        remove();
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Markers that stand for the same marker of the map core are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Marker)) return false;
        Marker other = (Marker) o;
        // Two markers are equal only when both wrap the very same core marker; a marker without
        // one equals only itself, which matches hashCode falling back to the identity hash.
        return annotation != null && annotation == other.annotation;
    }

    @Override
    public int hashCode() {
        return annotation != null ? annotation.hashCode() : System.identityHashCode(this);
    }
}
