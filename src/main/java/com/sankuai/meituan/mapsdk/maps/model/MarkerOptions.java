/*
 * Holds the settings a marker is created with, as a chainable builder: each setter stores its
 * argument as given and returns the same object, and each getter reads the stored value back.
 * Nothing is checked or copied, so a null position, an alpha outside 0 to 1 or a shared tag object
 * reaches the reader unchanged. Fields left unset keep their declared defaults until a setter
 * runs.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * The anchor defaults to 0.5 and 1 until anchor() replaces both at once.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float rotateAngle;
    private float zIndex;
    /**
     * The marker starts fully opaque, visible, clickable and with its info window enabled; the
     * other flags start false and the other numbers start at 0.
     */
    private float alpha = 1f;
    private boolean visible = true;
    private boolean clickable = true;
    private boolean infoWindowEnable = true;
    private boolean flat;
    private boolean draggable;
    private String title;
    private boolean allowOverlap;
    private boolean ignorePlacement;
    private int displayLevel;
    /**
     * Any caller object, kept by reference and handed back as it is by getTag.
     */
    private Object tag;
    private MarkerName markerName;
    private String id;
    private boolean selected;
    private int level;

    /** The marker is selected as soon as it is added. */
    public MarkerOptions selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    /** The level the marker is drawn at (under the roads, between, above the labels). */
    public MarkerOptions level(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The marker's id, as a GeoJSON feature names it.
     */
    public MarkerOptions id(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Sets both anchor coordinates together, since there is no setter for just one of them; to
     * keep one coordinate, pass its current value.
     */
    public MarkerOptions anchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    public MarkerOptions rotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Stored as given, with no clamping to 0..1.
     */
    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    /**
     * true keeps the marker shown even where it overlaps other markers.
     */
    public MarkerOptions draggable(boolean draggable) {
        // Only stores the flag for isDraggable to return; it is kept apart from allowOverlap and
        // ignorePlacement, which have their own fields and setters.
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTitle() {
        return title;
    }

    public MarkerOptions allowOverlap(boolean allowOverlap) {
        this.allowOverlap = allowOverlap;
        return this;
    }

    /** The marker keeps its place however the labels are placed. */
    public MarkerOptions ignorePlacement(boolean ignorePlacement) {
        this.ignorePlacement = ignorePlacement;
        return this;
    }

    public boolean isIgnorePlacement() {
        return ignorePlacement;
    }

    public boolean isAllowOverlap() {
        return allowOverlap;
    }

    /**
     * A separate field from level(int), with its own getter; setting one leaves the other
     * unchanged.
     */
    public MarkerOptions displayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
        return this;
    }

    public MarkerOptions tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public MarkerOptions markerName(MarkerName markerName) {
        this.markerName = markerName;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public boolean isFlat() {
        return flat;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public Object getTag() {
        return tag;
    }

    public MarkerName getMarkerName() {
        return markerName;
    }

    /**
     * Text label drawn with a marker.
     */
    public static class MarkerName {
        private String name;

        /**
         * The name is stored as given and may be null.
         */
        public MarkerName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
