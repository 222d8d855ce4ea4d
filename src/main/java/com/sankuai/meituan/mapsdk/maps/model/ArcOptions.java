package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;

import androidx.annotation.NonNull;

/**
 * An arc is described in one of three ways: three points, a centre with radius and start and end
 * angles, or start and end points with a height. Fields not used by the chosen form stay null or
 * zero.
 */
public final class ArcOptions {
    private float[] points;
    
    private int[] colors;

    private LatLng passedPoint;
    private LatLng startPoint;
    private LatLng endPoint;
    private LatLng center;
    private double radius;
    private float startAngle;
    private float endAngle;

    /**
     * Stays NaN unless the start, end and height constructor is used.
     */
    private float height = Float.NaN;

    private int strokeColor = Color.BLACK;

    private float strokeWidth = 10f;

    private int level = 1;

    private float zIndex = 0;
    private boolean visible = true;

    /**
     * Leaves every geometry field null or zero until setPoints or setPointsAndColors is called.
     */
    @Deprecated
    public ArcOptions() {
    }

    /**
     * 设置圆弧的颜色分段线数据
     *
     * @param points 分段点数据
     * @param colors 分段颜色数据
     * @return 本ArcOptions，便于链式调用
     */
    public ArcOptions setPointsAndColors(float[] points, int[] colors) {
        // Both arrays are kept by reference, so later changes to them show through; their lengths
        // are not checked against each other.
        this.points = points;
        this.colors = colors;
        return this;
    }

    /**
     * 设置构成圆弧的三个点
     *
     * @param startPoint  起始点
     * @param passedPoint 中间点
     * @param endPoint    结束点
     * @return ArcOptions类对象
     */
    @Deprecated
    public ArcOptions setPoints(LatLng startPoint, LatLng passedPoint, LatLng endPoint) {
        // Clears nothing: center, radius and angles keep any earlier values alongside the three
        // points.
        this.startPoint = startPoint;
        this.passedPoint = passedPoint;
        this.endPoint = endPoint;
        return this;
    }
    /**
     * 根据三个点构造一段圆弧
     *
     * @param startPoint  起始点
     * @param passedPoint 中间点
     * @param endPoint    结束点
     */
    public ArcOptions(@NonNull LatLng startPoint, @NonNull LatLng passedPoint, @NonNull LatLng endPoint) {
        this.startPoint = startPoint;
        this.passedPoint = passedPoint;
        this.endPoint = endPoint;
    }

    /**
     * 根据圆心、半径和起止角度构建一段弧线
     *
     * @param center     圆心坐标
     * @param radius     半径
     * @param startAngle 起始角度
     * @param endAngle   结束角度
     */
    public ArcOptions(@NonNull LatLng center, double radius, float startAngle, float endAngle) {
        // Angles are stored as given with no normalisation, so 370 is not reduced to 10.
        this.center = center;
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    /**
     * 构造point point height组成的ArcOptions
     *
     * @param start  起始点
     * @param end    结束点
     * @param height 高度
     */
    public ArcOptions(@NonNull LatLng start, @NonNull LatLng end, @NonNull float height) {
        // passedPoint stays null in this form.
        this.startPoint = start;
        this.height = height;
        this.endPoint = end;
    }

    public LatLng getCenter() {
        return center;
    }

    /**
     * @return height 高度
     */
    public float getHeight() {
        return height;
    }

    /**
     * @return 结束角度
     */
    public float getEndAngle() {
        return endAngle;
    }

    /**
     * 返回当前圆弧的终点
     * @return 终点
     */
    public LatLng getEndPoint() {
        return endPoint;
    }

    /**
     * 返回当前圆弧的终点
     * @return 终点
     */
    @Deprecated
    public LatLng getEndPointLegacy() {
        return endPoint;
    }

    /**
     * @return points 分段点数组
     */
    public float[] getPoints() {
        return points;
    }

    /**
     * @return colors 颜色数组
     */
    public int[] getColors(){
         return colors;
    }
    
    /**
     * @return level 等级
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return 圆弧的中间点
     */
    public LatLng getPassedPoint() {
        return passedPoint;
    }

    /**
     * @return 圆弧的中间点
     */
    @Deprecated
    public LatLng getPassedPointLegacy() {
        return passedPoint;
    }

    /**
     * @return 半径
     */
    public double getRadius() {
        return radius;
    }

    /**
     * @return startAngle 开始角度
     */
    public float getStartAngle() {
        return startAngle;
    }

    /**
     * 起始点，通过经纬度进行表示
     * @return 起始点，通过经纬度进行表示
     */
    public LatLng getStartPoint() {
        return startPoint;
    }

    /**
     * 起始点，通过经纬度进行表示
     * @return 起始点，通过经纬度进行表示
     */
    @Deprecated
    public LatLng getStartPointLegacy() {
        return startPoint;
    }

    /**
     * @return strokeColor 线的颜色
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * @return strokeWidth 线段的宽度
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Z轴的值用来控制覆盖物的层级。
     * @deprecated use {@link #getZIndex()} instead.
     * @return z index is z-axis
     */
    @Deprecated
    public float getZIndexLegacy() {
        return zIndex;
    }

    /**
     * Z轴的值用来控制覆盖物的层级。
     *
     * @return z index is z-axis
     */
    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        // Only points, stroke, level, zIndex and visibility are printed; center, radius, angles,
        // height and the segment arrays are left out.
        return "ArcOptions{"
                + "startpoint=" + startPoint
                + ", passedpoint=" + passedPoint
                + ", endpoint=" + endPoint
                + ", strokeWidth=" + strokeWidth
                + ", strokeColor=" + strokeColor
                + ", level=" + level
                + ", zIndex=" + zIndex
                + ", isVisible=" + visible
                + '}';
    }

    /**
     * 线的等级
     * @param level 等级
     * @return ArcOptions类对象
     */
    public ArcOptions setLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * 设置线段颜色
     *
     * @param color 线段的颜色
     * @return ArcOptions类对象
     */
    public ArcOptions setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * 设置线段宽度
     *
     * @param width 线段的宽度
     * @return ArcOptions类对象
     */
    public ArcOptions setStrokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    /**
     * 设置可见性
     *
     * @param visible 是否可见
     * @return ArcOptions类对象
     */
    public ArcOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 设置z值indicating覆盖物drawing 顺序
     *
     * @param zIndex 设置Zindex
     * @return ArcOptions类对象
     */
    public ArcOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
