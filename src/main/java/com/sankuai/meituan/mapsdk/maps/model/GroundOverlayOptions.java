package com.sankuai.meituan.mapsdk.maps.model;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 图片参数配置类
 */
public final class GroundOverlayOptions {

    private BitmapDescriptor image;
    private LatLng position;
    private int width;
    /**
     * Starts at -1, the same value as UNSET, while width starts at 0. A height never set is
     * therefore -1, not 0.
     */
    private int height = -1;
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;
    private LatLngBounds bounds;
    /**
     * Starts at 0. setTransparency stores any float without range checks.
     */
    private float transparency = 0;
    /**
     * A default of 0 cannot be told apart from an explicit 0. Check zIndexDefined to see whether
     * setZIndex was called.
     */
    private float zIndex;
    /**
     * Package-private, unlike the other fields, so code in this package can change it without
     * going through setVisible.
     */
    boolean visible = true;
    private Bundle extraInfo;
    private float bearing;
    private boolean zIndexDefined = false;
    /**
     * Defaults to 1. setMode only ever stores a value from 0 to 2.
     */
    private int mode = 1;

    /**
     * Matches the -1 that setPosition passes as the height when no height is given.
     */
    public static final int UNSET = -1;

    public GroundOverlayOptions() {
    }

    /**
     * 设置图片在对应层级上的绘制顺序。
     *
     * @param zIndex 绘制顺序
     * @return 图片参数配置类
     */
    public GroundOverlayOptions setZIndex(float zIndex) {
        // Setting the flag alongside the value is what marks the z-index as explicit. An explicit
        // 0 then reports isZIndexDefined() as true.
        this.zIndex = zIndex;
        zIndexDefined = true;
        return this;
    }

    /**
     * 指定图片锚点的相对位置，锚点默认为图片的中心。该方法通过设置锚点的相对坐标，实现对默认中心锚定位置的修改。
     *
     * @param u 锚点在图片水平方向上的相对位置。0.0表示左侧，1.0表示右侧
     * @param v 锚点在图片垂直方向上的相对位置。0.0表示顶部，1.0表示底部
     * @return 图片参数配置类
     */
    @SuppressWarnings("UnusedReturnValue")
    public GroundOverlayOptions setAnchor(float u, float v) {
        // Stored unchecked. The documented range is 0.0 to 1.0, and values outside it are kept as
        // given.
        this.anchorX = u;
        this.anchorY = v;
        return this;
    }

    /**
     * 设置图片的地理位置和大小。
     * 注意：该方法已被弃用，请使用 {@link #setBounds(LatLngBounds)} 方法替换。
     *
     * @param position 地理位置。
     * @param width    图片宽度。
     * @param height   图片高度。
     * @return 图像的构造器，方便链式调用。
     */
    @Deprecated
    public GroundOverlayOptions setPositionAndSize(@NonNull LatLng position, int width, int height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 指定图片旋转的角度
     *
     * @param bearing 旋转角度
     * @return 图片参数配置类
     */
    @Deprecated
    public GroundOverlayOptions setBearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    /**
     * 给图片设定相关联附加信息。
     *
     * @param extraInfo 图片的其它数据
     * @return 图片参数配置类。
     */
    public GroundOverlayOptions setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /**
     * 返回指定图片锚点的水平相对位置。
     *
     * @return 锚点在图片水平方向上的相对位置。0.0表示左侧，1.0表示右侧。
     */
    public float getAnchorX() {
        return anchorX;
    }

    /**
     * 返回指定图片锚点的垂直相对位置。
     *
     * @return 锚点在图片垂直方向上的相对位置。0.0表示顶部，1.0表示底部
     */
    public float getAnchorY() {
        return anchorY;
    }

    /**
     * 获取图片的旋转角度
     *
     * @return 图片的旋转角度。
     */
    @Deprecated
    public float getBearing() {
        return bearing;
    }

    /**
     * 获取图片的地理范围。
     *
     * @return 地图上的图片范围
     */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * 获取图片的其它数据
     *
     * @return 图片的其它数据
     */
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /**
     * 获取图片的高度。
     *
     * @return 图片的高度。
     * @deprecated 该方法已被废弃，请勿继续使用
     */
    @Deprecated
    public int getHeight() {
        return height;
    }

    /**
     * 获取图片的填充图像。
     *
     * @return 图片的填充图像
     */
    public BitmapDescriptor getImage() {
        return image;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 获取图片的地理位置。
     *
     * @return 图片的地理位置。
     * @deprecated 该方法已被废弃，请勿继续使用
     */
    @Deprecated
    public LatLng getPosition() {
        return position;
    }

    /**
     * 获取图片的透明度。
     *
     * @return 图片的透明度。
     */
    public float getTransparency() {
        return transparency;
    }

    /**
     * 获取图片的宽度。
     *
     * @return 图片的宽度。
     * @deprecated 该方法已被废弃，请勿继续使用
     */
    @Deprecated
    public int getWidth() {
        return width;
    }

    /**
     * 获取图片的叠加层级。
     *
     * @return 图片的叠加层级。
     */
    public float getZIndex() {
        return zIndex;
    }

    /**
     * 设置图片的高度
     *
     * @param height 图片的高度。
     * @return 图片参数配置类
     * @deprecated 该方法已被废弃，请勿继续使用
     */
    @Deprecated
    public GroundOverlayOptions setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * 覆盖物的Options构造器。设置图片的填充图像。
     *
     * @param image 填充图像
     * @return 图像的构造器，方便链式调用。
     */
    public GroundOverlayOptions setImage(@NonNull BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /**
     * 获取图片是否可见
     *
     * @return true可见
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 获取图片是否已经被设置过zIndex
     *
     * @return true已被设置过zIndex
     */
    public boolean isZIndexDefined() {
        return zIndexDefined;
    }

    /**
     * 设置模式，只接受0～2之间的值，其他值被忽略
     */
    public GroundOverlayOptions setMode(int mode) {
        // Values outside 0 to 2 leave the previous mode unchanged. The method still returns this,
        // so chaining carries on silently.
        if (mode >= 0 && mode <= 2) {
            this.mode = mode;
        }
        return this;
    }


    @Override
    public String toString() {
        // The mode is not included in this string.
        return "GroundOverlayOptions{" +
                "image=" + image +
                ", latLng=" + position +
                ", width=" + width +
                ", height=" + height +
                ", anchorX=" + anchorX +
                ", anchorY=" + anchorY +
                ", bounds=" + bounds +
                ", transparency=" + transparency +
                ", zIndex=" + zIndex +
                ", visible=" + visible +
                ", extraInfo=" + extraInfo +
                ", bearing=" + bearing +
                ", zIndexDefined=" + zIndexDefined +
                '}';
    }

    /**
     * 设置图片的地理位置和宽度，不指定图片的高度。
     *
     * <p>注意：该方法已被弃用，请使用 {@link #setBounds(LatLngBounds)} 方法替换。
     *
     * @param position 地理位置
     * @param width    图片的宽度
     * @return 图像的构造器，方便链式调用
     */
    @Deprecated
    public GroundOverlayOptions setPosition(@NonNull LatLng position, int width) {
        // Passes -1, the same as UNSET, as the height. So setPosition(p, 100) leaves width 100 and
        // height -1.
        return setPositionAndSize(position, width, -1);
    }

    /**
     * 设置图片覆盖在地图上的上下左右四个经纬度范围。
     *
     * @param bounds 地图上的图片范围（上下左右四个经纬度）。
     * @return 图像的构造器，方便链式调用。
     */
    public GroundOverlayOptions setBounds(@NonNull LatLngBounds bounds) {
        // Stored alongside any position and size from the deprecated setters. Neither one clears
        // the other.
        this.bounds = bounds;
        return this;
    }

    /**
     * 设置图片的透明度。
     *
     * @param transparency 透明度
     * @return 图片参数配置类。
     * @hide
     */
    public GroundOverlayOptions setTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    /**
     * 设置是否在地图上显示此图片
     *
     * @param visible 图片是否显示
     * @return 图片参数配置类
     */
    public GroundOverlayOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 设置图片的宽度
     *
     * @param width 图片的宽度，默认值为0。
     * @return 图片参数配置类
     * @deprecated 该方法已被废弃，请勿继续使用
     */
    @Deprecated
    public GroundOverlayOptions setWidth(int width) {
        this.width = width;
        return this;
    }

}
