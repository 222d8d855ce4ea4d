/*
 * Declares the contract for a component that places, shows and hides a map logo and scale overlay
 * and reacts to camera, size and gesture changes. Most default methods map a caller-facing name
 * onto an abstract member. Positions go to setGravity, and margins are reordered into the gravity,
 * top, bottom, left, right order that setScalePosition takes. Map-loaded triggers refreshLayout,
 * and showScale schedules the delayed show. Implementations supply getLogoPosition along with the
 * abstract members.
 */
package com.sankuai.meituan.mapsdk.core.widgets;

import com.sankuai.meituan.mapsdk.maps.CameraMapGestureType;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

public interface ILogoScaleManager {
    void hideScale();
    void destroy();
    int getScaleMode();
    void setScaleMode(int scaleMode);

    void setDensity(int density);

    void invalidate();

    void setLogoEnabled(boolean enabled);
    boolean isScaleControlsEnabled();

    void onCameraChange(int reason, CameraPosition position);

    void scheduleScaleShow();

    void pauseScale();

    void setScaleControlsEnabled(boolean enabled);

    void initialize();

    void setGravity(int gravity);

    void setScalePosition(int gravity, int topMargin, int bottomMargin, int leftMargin, int rightMargin);
    void refreshLayout();

    void setViewport(int type, int x, int y, int width, int height);
    void onSizeChanged(int w, int h, int oldw, int oldh);
    void onGestureChanged(CameraPosition camera, boolean recenterSurfaceAfterGesture,
                          CameraMapGestureType gestureType);

    boolean isScaleVisible();

    // The calls of UiSettingsImpl (a later generation than this interface), over the members above.

    default void setLogoPosition(int position) {
        setGravity(position);
    }

    default void setScalePosition(int position) {
        setGravity(position);
    }

    /**
     * Margins arrive as left, top, right, bottom and are reordered here. For example, left 9, top
     * 0, right 9, bottom 9 becomes setScalePosition(gravity, 0, 9, 9, 9).
     */
    default void setLogoMargins(int left, int top, int right, int bottom, int gravity) {
        setScalePosition(gravity, top, bottom, left, right);
    }

    /**
     * Same reordering as setLogoMargins, so the logo and the scale share one position.
     */
    default void setScaleMargins(int left, int top, int right, int bottom, int gravity) {
        setScalePosition(gravity, top, bottom, left, right);
    }

    default void onMapChanged(int reason, CameraPosition position) {
        onCameraChange(reason, position);
    }

    /**
     * The isGesture flag is passed on as the recenterSurfaceAfterGesture argument of
     * onGestureChanged.
     */
    default void onCameraChange(CameraPosition position, boolean isGesture, CameraMapGestureType gestureType) {
        onGestureChanged(position, isGesture, gestureType);
    }

    default void onMapLoaded() {
        refreshLayout();
    }

    default void showScale() {
        scheduleScaleShow();
    }

    /** The logo is always shown with the scale (setLogoEnabled changes nothing here). */
    default boolean isLogoEnabled() {
        return true;
    }

    int getLogoPosition();
}
