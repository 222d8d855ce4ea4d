/*
 * Wraps an IUiSettings and forwards each interface call to it unchanged, so the wrapped object
 * decides how gestures, zoom controls, compass, scale bar and logo behave. The class also holds
 * the integer constants that callers pass to those setters: zoom positions, scale alignment, logo
 * position, NO_POSITION and the follow modes. Two deprecated methods are not forwarded:
 * isUnsupported answers false, and setLegacyFlag ignores its argument.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.interfaces.IUiSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to change the position of the Ui elements overlaying the map.
 */
public class UiSettings implements IUiSettings {
    public static final int MAP_TYPE_SATELLITE = 5;

    /**
     * These annotations are source-retained and have no members, so the compiler discards them;
     * they only label which constant group a parameter expects.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZoomPosition {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleTextAlignment {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalePosition {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogoPosition {
    }

    /**
     * represents zoom position at bottom.
     */
    public static final int ZOOM_POSITION_BOTTOM = 1;
    /**
     * represents zoom position at top.
     */
    public static final int ZOOM_POSITION_TOP = 2;

    /**
     * represents the scale bar is left aligned.
     */
    public static final int SCALE_ALIGN_LEFT = 0;
    /**
     * represents the scale bar is center aligned.
     */
    public static final int SCALE_ALIGN_CENTER = 1;
    /**
     * represents the scale bar is right aligned.
     */
    public static final int SCALE_ALIGN_RIGHT = 2;
    /**
     * represents the logo position at left bottom.
     */
    public static final int LOGO_POSITION_LEFT = 0;
    /**
     * represents the logo position at center bottom.
     */
    public static final int LOGO_POSITION_CENTER = 1;
    /**
     * represents the logo position at right bottom.
     */
    public static final int LOGO_POSITION_RIGHT = 2;
    /**
     * represents no position.
     */
    public static final int NO_POSITION = -1;

    /**
     * 关闭跟随模式
     */
    public static final int MODE_NONE = 0;

    /**
     * 位置跟随模式
     */
    public static final int MODE_FOLLOW = 1;

    /**
     * 罗盘跟随模式
     */
    public static final int MODE_COMPASS = 2;

    /**
     * 俯视角跟随模式
     */
    public static final int MODE_OVERLOOK = 3;

    /**
     * 旋转跟随模式
     */
    public static final int MODE_ROTATE = 4;

    /**
     * Stored as given by the constructor; every forwarding method dereferences it, so it must be
     * non-null before any setting is used.
     */
    private final IUiSettings uiSettings;

    public UiSettings(IUiSettings iUISetting) {
        this.uiSettings = iUISetting;
    }


    @Override
    public void setLogoPosition(int position) {
        // The position is passed through unchecked. LOGO_POSITION_LEFT, CENTER and RIGHT share the
        // values 0 to 2 with the SCALE_ALIGN constants, so a value from the wrong group is not
        // caught here.
        uiSettings.setLogoPosition(position);
    }

    @Override
    @Deprecated
    public boolean isZoomGesturesEnabled() {
        return uiSettings.isZoomGesturesEnabled();
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        uiSettings.setZoomGesturesEnabled(enabled);
    }

    @Override
    @Deprecated
    public void setDoubleTapEnabled(boolean b) {
        uiSettings.setDoubleTapEnabled(b);
    }

    @Override
    public void setScaleControlGravity(int gravity) {
        // The gravity integer goes to the wrapped settings as is; this class does no mapping from
        // its own constants.
        uiSettings.setScaleControlGravity(gravity);
    }

    @Override
    public void setLogoMargins(int left, int top, int right, int bottom) {
        uiSettings.setLogoMargins(left, top, right, bottom);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        uiSettings.setCompassEnabled(enabled);
    }

    @Override
    public boolean isCompassEnabled() {
        return uiSettings.isCompassEnabled();
    }



    @Override
    public boolean isScaleControlsEnabled() {
        return uiSettings.isScaleControlsEnabled();
    }

    @Override
    public boolean isLogoEnabled() {
        return uiSettings.isLogoEnabled();
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        uiSettings.setLogoEnabled(enabled);
    }


    @Override
    public void setScaleControlsEnabled(boolean enabled) {
        uiSettings.setScaleControlsEnabled(enabled);
    }


    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        uiSettings.setRotateGesturesEnabled(enabled);
    }

    @Override
    public void setCompassMargins(int left, int top, int right, int bottom) {
        uiSettings.setCompassMargins(left, top, right, bottom);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        // Forwarded unchanged; isTiltGesturesEnabled reads the result back from the same wrapped
        // instance.
        uiSettings.setTiltGesturesEnabled(enabled);
    }

    @Override
    public boolean isTiltGesturesEnabled() {
        return uiSettings.isTiltGesturesEnabled();
    }

    @Deprecated
    public boolean isUnsupported() {
        // Answers false without consulting the wrapped settings.
        return false;
    }

    @Override
    public void zoomIn() {
        // Forwards the zoom step; its size and any animation are decided by the wrapped settings.
        uiSettings.zoomIn();
    }


    @Override
    public void zoomOut() {
        uiSettings.zoomOut();
    }

    @Override
    public void setCompassGravity(int gravity) {
        uiSettings.setCompassGravity(gravity);
    }

    @Override
    @Deprecated
    public int getLogoPosition() {
        return uiSettings.getLogoPosition();
    }

    @Override
    public void setZoomGravity(int gravity) {
        uiSettings.setZoomGravity(gravity);
    }

    @Deprecated
    public void setLegacyFlag(boolean logoPosition) {
        //do nothing
    }


    @Override
    @Deprecated
    public void setMinZoomLevel(int minZoomLevel) {
        uiSettings.setMinZoomLevel(minZoomLevel);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        uiSettings.setScrollGesturesEnabled(enabled);
    }

    @Override
    @Deprecated
    public void setAllGesturesEnabled(boolean enabled) {
        // Still forwarded despite the deprecation; how it interacts with the individual gesture
        // setters is up to the wrapped instance.
        uiSettings.setAllGesturesEnabled(enabled);
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return uiSettings.isScrollGesturesEnabled();
    }

    @Override
    @Deprecated
    public void setZoomControlMargins(int left, int top, int right, int bottom, int horizontalPosition) {
        // Unlike setZoomMargins, this variant also passes a horizontalPosition to the wrapped
        // settings.
        uiSettings.setZoomControlMargins(left, top, right, bottom, horizontalPosition);
    }

    @Override
    @Deprecated
    public boolean isAllGesturesEnabled() {
        return uiSettings.isAllGesturesEnabled();
    }

    @Override
    public void setScaleMargins(int left, int top, int right, int bottom, int horizontalPosition) {
        // horizontalPosition is forwarded alongside the four margins, and nothing here checks
        // which value is sent; NO_POSITION (-1) is one of this class's position constants.
        uiSettings.setScaleMargins(left, top, right, bottom, horizontalPosition);
    }

    @Override
    public int getZoomGravity() {
        return uiSettings.getZoomGravity();
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        uiSettings.setZoomControlsEnabled(enabled);
    }

    @Override
    public void setLogoVisible(boolean logoVisible) {
        uiSettings.setLogoVisible(logoVisible);
    }

    @Override
    public boolean isZoomControlsEnabled() {
        return uiSettings.isZoomControlsEnabled();
    }

    @Override
    @Deprecated
    public void setZoomControlsPosition(int position) {
        // ZOOM_POSITION_BOTTOM (1) and ZOOM_POSITION_TOP (2) are the zoom position constants
        // defined here; the value is forwarded without a range check.
        uiSettings.setZoomControlsPosition(position);
    }


    @Override
    public boolean isRotateGesturesEnabled() {
        return uiSettings.isRotateGesturesEnabled();
    }


    @Override
    public boolean isDoubleTapEnabled() {
        return uiSettings.isDoubleTapEnabled();
    }

    @Override
    public boolean isOverlookGesturesEnabled() {
        return uiSettings.isOverlookGesturesEnabled();
    }

    @Override
    public boolean isFlingEnabled() {
        return uiSettings.isFlingEnabled();
    }

    @Override
    public void setOverlookGesturesEnabled(boolean enabled) {
        // Forwarded unchanged; isOverlookGesturesEnabled reads the flag back from the same wrapped
        // instance.
        uiSettings.setOverlookGesturesEnabled(enabled);
    }

    @Override
    @Deprecated
    public void setZoomMargins(int left, int top, int right, int bottom) {
        // The four-margin form; setZoomControlMargins adds horizontalPosition.
        uiSettings.setZoomMargins(left, top, right, bottom);
    }
}
