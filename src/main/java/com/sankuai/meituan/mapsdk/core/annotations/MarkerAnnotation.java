/*
 * Ties a marker's state to a point feature in its annotation context. The marker registers itself
 * in the context's marker list and id map on construction and leaves both on remove. Geometry
 * changes go to setPointGeometry, while syncProperties rewrites the anchor, pixel offset,
 * rotation, alpha, scale, visibility and icon name together on each call. Icons pass through the
 * bitmap descriptor manager, being replaced on setIcon and released on remove. Info windows go
 * through the context's InfoWindowManager; expand, collapse, hiding and disabling all route
 * through showInfoWindow and hideInfoWindow, which keep infoWindowShown in step.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.content.Context;
import android.graphics.Point;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.maps.model.AggregateIconCenterTextOptions;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.TextStyle;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

/**
 * A marker: an icon at a map point (or pinned to a screen point), drawn as a point feature with its
 * icon, anchor, rotation and alpha as feature properties. A click expands it (its info window shows)
 * or collapses it; a draggable one follows a long-press drag.
 */
public class MarkerAnnotation extends AbstractPointLayer implements IMarkerExt {
    /** True while a list of markers is added: the renderer is updated once, with the last. */
    public static boolean batchAdding;

    public LatLng position;
    public BitmapDescriptor icon;
    /**
     * The default anchor (0.5, 1) puts the icon's bottom centre on the position.
     */
    public float anchorU = 0.5f;
    public float anchorV = 1f;
    public float rotateAngle;
    public float alpha = 1f;
    public float scale = 1f;
    public boolean draggable;
    public boolean dragDisabled;
    public boolean flat;
    public boolean infoWindowEnabled = true;
    /**
     * Set by showInfoWindow and cleared by hideInfoWindow. setPosition and setTitle read it to
     * decide whether to refresh info windows.
     */
    public boolean infoWindowShown;
    /**
     * Separate from infoWindowShown: collapse clears both, but hideInfoWindow alone leaves
     * expanded set.
     */
    public boolean expanded;
    public boolean selected;
    public boolean selectable = true;
    /**
     * True means markers avoid overlapping; isOverlapEnabled reports the opposite.
     */
    public boolean collisionEnabled = true;
    public boolean inCluster;
    public boolean animating;
    public boolean visibleWhenZoomed = true;
    public int pixelOffsetX;
    public int pixelOffsetY;
    public int infoWindowOffsetX;
    public int infoWindowOffsetY;
    public int iconWidth;
    public int iconHeight;
    public int displayLevel;
    public int zoomLevel;
    public int markerType;
    public int priority;
    public String snippet;
    public String subtitle;
    public String text;
    public Object data;
    public Object extraData;
    public MarkerOptions.MarkerName markerName;
    public MarkerOptions options;
    public Animation animation;
    public IRotateIconInterceptor rotateIconInterceptor;
    /** Where a marker pinned to the screen stands; -1 while it follows its map point. */
    public int screenX = -1;
    /**
     * Both stay -1 until setPositionByPixels, and setPosition resets them to -1.
     */
    public int screenY = -1;

    public MarkerAnnotation(AnnotationContext context, MarkerOptions options) {
        super(context);
        this.options = options;
        // Registration happens even with null options. InfoWindowAnnotation undoes it right after
        // this constructor.
        context.markers.add(this);
        context.markersById.put(getId(), this);
        if (options != null) {
            updateOptions(options);
        }
        // Falls back to the context's default icon when the options gave none or were null.
        if (icon == null) {
            setIcon(context.defaultIcon);
        }
    }

    @Override
    public void updateOptions(MarkerOptions options) {
        if (options == null || isRemoved()) {
            return;
        }
        this.options = options;
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotateAngle = options.getRotateAngle();
        alpha = options.getAlpha();
        flat = options.isFlat();
        draggable = options.isDraggable();
        infoWindowEnabled = options.isInfoWindowEnable();
        displayLevel = options.getDisplayLevel();
        markerName = options.getMarkerName();
        // Title and tag are written straight to the fields, so an info window already open is not
        // refreshed here.
        title = options.getTitle();
        tag = options.getTag();
        setIcon(options.getIcon());
        setZIndex(options.getZIndex());
        setVisible(options.isVisible());
        setClickable(options.isClickable());
        // Runs last, so the geometry is written after the look. A null position returns early,
        // leaving position null.
        setPosition(options.getPosition());
    }

    private void syncProperties() {
        // Nothing is sent for a removed marker or one without a feature.
        if (isRemoved() || feature == null) {
            return;
        }
        float drawnWidth = icon != null ? icon.getWidth() * scale : 0f;
        float drawnHeight = icon != null ? icon.getHeight() * scale : 0f;
        // The pixel offset is folded into the anchor as a fraction of the drawn size. For a 40 px
        // icon at scale 1, anchorU 0.5 with offset 10 gives 0.5 - 0.25 = 0.25, which moves the
        // icon 10 px right. Without an icon, the raw anchor is sent.
        feature.setFloatProperty("anchor-u", drawnWidth > 0 ? anchorU - pixelOffsetX / drawnWidth : anchorU);
        feature.setFloatProperty("anchor-v", drawnHeight > 0 ? anchorV - pixelOffsetY / drawnHeight : anchorV);
        feature.setFloatProperty("rotate", rotateAngle);
        feature.setFloatProperty("alpha", alpha);
        feature.setFloatProperty("scale", scale);
        feature.setBooleanProperty("visible", visible);
        // Without an icon, no name is written, and the feature keeps whatever icon name it had.
        if (icon != null) {
            feature.setStringProperty("icon", icon.getName());
        }
    }

    @Override
    public void setPosition(LatLng latLng) {
        if (isRemoved() || latLng == null) {
            return;
        }
        position = latLng;
        // Setting a map position unpins the marker from the screen.
        screenX = -1;
        screenY = -1;
        feature.setPointGeometry(FeatureType.Point, latLng);
        if (infoWindowShown) {
            // refresh rebuilds every shown info window, not just this marker's, so its window
            // follows the new position.
            context.getInfoWindowManager().refresh();
        }
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    /** The marker moved to where a drag is. */
    public void updateDragPosition(LatLng latLng) {
        setPosition(latLng);
    }

    /** The map point under a marker pinned to the screen. */
    public void updateScreenAnchoredPosition(LatLng latLng) {
        // Unlike setPosition, screenX and screenY are kept, so the marker stays pinned.
        if (latLng != null && !isRemoved()) {
            position = latLng;
            feature.setPointGeometry(FeatureType.Point, latLng);
        }
    }

    public void setPositionByPixels(int x, int y) {
        screenX = x;
        screenY = y;
        // If the projection returns null, the position is unchanged, though the screen coordinates
        // are still stored.
        LatLng latLng = context.getMap().getProjection().fromScreenLocation(new Point(x, y));
        updateScreenAnchoredPosition(latLng);
    }

    public int getScreenX() {
        // A pinned marker returns its stored coordinate; with no position, the result is -1.
        // Otherwise the position is projected, and a failed projection also gives -1.
        if (screenX >= 0 || position == null) {
            return screenX;
        }
        Point point = context.getMap().getProjection().toScreenLocation(position);
        return point != null ? point.x : -1;
    }

    public int getScreenY() {
        if (screenY >= 0 || position == null) {
            return screenY;
        }
        Point point = context.getMap().getProjection().toScreenLocation(position);
        return point != null ? point.y : -1;
    }

    /** True when the marker's point is outside the surface. */
    public boolean isOutOfView() {
        int x = getScreenX();
        int y = getScreenY();
        // Compared with the render engine's surface size. A point exactly on the right or bottom
        // edge counts as in view, and a -1 from a failed projection counts as out.
        return x < 0 || y < 0 || x > context.getRenderEngine().getWidth() || y > context.getRenderEngine().getHeight();
    }

    @Override
    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Override
    public void setIcon(BitmapDescriptor bitmapDescriptor) {
        // Passing the same descriptor instance again does nothing, and null keeps the current
        // icon.
        if (isRemoved() || bitmapDescriptor == null || bitmapDescriptor == icon) {
            return;
        }
        // Called before the field changes, so the manager gets the new icon and the previous one
        // (null on the first set).
        context.getBitmapDescriptorManager().replace(source, bitmapDescriptor, icon);
        icon = bitmapDescriptor;
        syncProperties();
    }

    @Override
    public void setIcon2(BitmapDescriptor icon) {
        setIcon(icon);
    }

    @Override
    public BitmapDescriptor[] getIcons() {
        // Returns an empty array rather than null when there is no icon.
        return icon == null ? new BitmapDescriptor[0] : new BitmapDescriptor[]{icon};
    }

    @Override
    public void updateIcon() {
        syncProperties();
    }

    @Override
    public void remove() {
        // A second remove does nothing, so the icon is released only once.
        if (isRemoved()) {
            return;
        }
        // The info window is taken down, and the icon released, before the marker leaves the
        // context and the base layer is removed.
        hideInfoWindow();
        if (icon != null) {
            context.getBitmapDescriptorManager().release(source, icon);
        }
        context.markers.remove(this);
        context.markersById.remove(getId());
        super.remove();
    }

    /** A marker in a cluster leaves only its cluster's single mark. */
    public void removeSingleMark() {
        // inCluster is cleared before the marker is removed.
        inCluster = false;
        remove();
    }

    @Override
    public void destroy() {
        remove();
    }

    public boolean isInCluster() {
        return inCluster;
    }

    // ---- selection, expansion and info window ----

    public boolean isSelectable() {
        return selectable;
    }

    public void onSelected() {
        selected = true;
    }

    public void onDeselected() {
        selected = false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        // expanded is set even when info windows are disabled and none shows.
        showInfoWindow();
    }

    public void collapse() {
        expanded = false;
        hideInfoWindow();
    }

    @Override
    public boolean isCollapsed() {
        return !expanded;
    }

    @Override
    public void showInfoWindow() {
        // Disabled or removed markers show nothing, even if expand set expanded.
        if (!infoWindowEnabled || isRemoved()) {
            return;
        }
        infoWindowShown = true;
        // The flag is set before the manager is asked; without a map view, the manager shows
        // nothing while the flag is still true.
        context.getInfoWindowManager().show(this);
    }

    @Override
    public void hideInfoWindow() {
        // The guard keeps the manager from being called when no window is shown. This path is
        // reached by remove, collapse, hiding the marker and disabling info windows.
        if (infoWindowShown) {
            infoWindowShown = false;
            context.getInfoWindowManager().hide(this);
        }
    }

    @Override
    public void clearInfoWindow() {
        hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public void setInfoWindowEnabled(boolean enabled) {
        infoWindowEnabled = enabled;
        // Disabling closes an open window; enabling does not open one.
        if (!enabled) {
            hideInfoWindow();
        }
    }

    @Override
    public void setInfoWindowOffset(int offsetX, int offsetY) {
        // Stored only. They take effect the next time InfoWindowManager positions the window.
        infoWindowOffsetX = offsetX;
        infoWindowOffsetY = offsetY;
    }

    public int getInfoWindowOffsetX() {
        return infoWindowOffsetX;
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }

    // ---- dragging ----

    @Override
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public boolean isDraggable2() {
        return draggable;
    }

    public boolean isDragDisabled() {
        return dragDisabled;
    }

    // ---- look ----

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        syncProperties();
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        syncProperties();
    }

    @Override
    public void setAnchor(int ax, int ay, float bx, float by) {
        setAnchor(bx, by);
    }

    @Override
    public void setMarkerAnchor(boolean open) {
        // open gives a centre anchor (0.5, 0.5); otherwise the anchor is the bottom centre (0.5,
        // 1).
        setAnchor(0.5f, open ? 0.5f : 1f);
    }

    @Override
    public float getAnchorU() {
        return anchorU;
    }

    @Override
    public float getAnchorV() {
        return anchorV;
    }

    @Override
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        // An interceptor can swap in a pre-rotated icon through setIcon. The properties are then
        // synced again, with the new angle.
        if (rotateIconInterceptor != null) {
            BitmapDescriptor rotated = rotateIconInterceptor.getRotatedIcon(rotateAngle);
            if (rotated != null) {
                setIcon(rotated);
            }
        }
        syncProperties();
    }

    @Override
    public float getRotateAngle() {
        return rotateAngle;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        syncProperties();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setSize(float size) {
        setScale(size);
    }

    @Override
    public void setIconSize(int widthPix, int heightPix) {
        iconWidth = widthPix;
        iconHeight = heightPix;
    }

    @Override
    public void setIconOffset(int offsetX, int offsetY) {
        setPixelOffset(offsetX, offsetY, false);
    }

    @Override
    public void setPixelOffset(int pixelOffsetX, int pixelOffsetY, boolean isGestureToScreenCenter) {
        this.pixelOffsetX = pixelOffsetX;
        this.pixelOffsetY = pixelOffsetY;
        syncProperties();
    }

    @Override
    public int getPixelOffsetX() {
        return pixelOffsetX;
    }

    @Override
    public int getPixelOffsetY() {
        return pixelOffsetY;
    }

    @Override
    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    @Override
    public boolean isFlat() {
        return flat;
    }

    @Override
    public void setFlat2(boolean open) {
        setFlat(open);
    }

    @Override
    public boolean isFlat2() {
        return flat;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding the marker closes its info window; showing it again does not reopen it.
        if (!visible) {
            hideInfoWindow();
        }
        // syncProperties writes the new visible flag to the feature.
        syncProperties();
    }

    @Override
    public void setVisibleWhenZoomed(boolean visible) {
        this.visibleWhenZoomed = visible;
    }

    @Override
    public boolean isVisibleInBubble() {
        // Markers inside a cluster count as not visible here.
        return visible && !inCluster;
    }

    @Override
    public void setCollisionEnabled(boolean enabled) {
        collisionEnabled = enabled;
        if (!isRemoved() && layer != null) {
            layer.setCollisionEnabled(enabled);
        }
    }

    @Override
    public void setCollisionEnabled2(boolean emptyAvoid) {
        setCollisionEnabled(emptyAvoid);
    }

    @Override
    @Deprecated
    public void setOverlapEnabled(boolean enabled) {
        // Allowing overlap means turning collision off, and the reverse.
        setCollisionEnabled(!enabled);
    }

    @Override
    public boolean isOverlapEnabled() {
        return !collisionEnabled;
    }

    @Override
    public void setClickable2(boolean clickable) {
        setClickable(clickable);
    }

    @Override
    public boolean isClickable2() {
        return clickable;
    }

    @Override
    public void setTouchable(boolean touchable) {
        setClickable(touchable);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        if (icon == null || position == null) {
            return false;
        }
        // Hit rectangle in screen pixels. Marker at (100, 200), icon 40 x 60, anchor (0.5, 1),
        // scale 1, no offset: left 80, top 140, hits for x 80 to 119 and y 140 to 199. Left and
        // top edges are inclusive, right and bottom exclusive.
        float left = getScreenX() - anchorU * icon.getWidth() * scale + pixelOffsetX;
        float top = getScreenY() - anchorV * icon.getHeight() * scale + pixelOffsetY;
        return x >= left && x < left + icon.getWidth() * scale && y >= top && y < top + icon.getHeight() * scale;
    }

    // ---- texts and data ----

    @Override
    public void setTitle(String title) {
        this.title = title;
        // A title change rebuilds open info windows; subtitle and snippet changes do not.
        if (infoWindowShown) {
            context.getInfoWindowManager().refresh();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    @Deprecated
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public void setText(String description) {
        this.text = description;
    }

    @Override
    public void setTextStyle(TextStyle textStyle) {
    }

    @Override
    public void setClusterTextStyle(TextStyle clusterTextStyle) {
    }

    @Override
    public void setIconCenterText(AggregateIconCenterTextOptions options) {
    }

    @Override
    public MarkerOptions.MarkerName getMarkerName() {
        return markerName;
    }

    @Override
    public void setMarkerName(MarkerOptions.MarkerName markerName) {
        this.markerName = markerName;
    }

    @Override
    public int getMarkerId() {
        // Returns 0 when the marker has no feature.
        return feature != null ? feature.featureId : 0;
    }

    @Override
    public int getMarkerType() {
        return markerType;
    }

    @Override
    @Deprecated
    public void setIconType(int iconType) {
        this.markerType = iconType;
    }

    @Override
    public int getPriority2() {
        return priority;
    }

    @Override
    public int getDisplayLevel() {
        return displayLevel;
    }

    @Override
    @Deprecated
    public void setZoomLevel(int z) {
        this.zoomLevel = z;
    }

    @Override
    public int getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public Object getExtraData() {
        return extraData;
    }

    @Override
    public void setExtraData(Object extra) {
        this.extraData = extra;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public MarkerOptions toMarkerOptions(Context context) {
        // Only these fields are carried over; scale, pixel offsets, snippet, subtitle and data are
        // not.
        MarkerOptions markerOptions = new MarkerOptions().position(position).icon(icon).anchor(anchorU, anchorV)
                .rotateAngle(rotateAngle).zIndex(zIndex).alpha(alpha).visible(visible).clickable(clickable)
                .infoWindowEnable(infoWindowEnabled).flat(flat).draggable(draggable).title(title).tag(tag);
        return markerOptions;
    }

    @Override
    public void refresh() {
        // Re-sends the feature properties only, not the geometry.
        syncProperties();
    }

    // ---- animation ----

    @Override
    public void setAnimated(boolean animated) {
        // Only records the flag; nothing here starts or stops an animation.
        this.animating = animated;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean isAnimating2() {
        return animating;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public void setRotateIconInterceptor(IRotateIconInterceptor interceptor) {
        this.rotateIconInterceptor = interceptor;
    }
}
