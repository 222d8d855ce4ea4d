/*
 * Carries one traffic-light countdown for display: a coordinate index, light color, seconds left,
 * light, animation, text and icon styles, display text, visibility, arrow direction and link pair.
 * Each constant group has its own hundred block (colors 100s, directions 200s, animations 300s,
 * text styles 400s, errors 500s, icons 600s, light types 700s), so codes from different groups
 * never collide. The fields are package-private, so code in the same package can write them
 * directly as well as through the setters. Neither path checks values against these constants.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 红绿灯倒计时信息类
 * <p>
 * 用于封装导航过程中红绿灯倒计时相关的信息，包括倒计时时间、
 * 灯光颜色、方向、动画样式、文本样式等数据。
 */
public class TrafficLightCountdownInfo {

    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOWN = 500;
    /**
     * 无信号
     */
    public static final int ERROR_NO_SIGNAL = 501;
    /**
     * 超时
     */
    public static final int ERROR_TIMEOUT = 502;
    /**
     * 无效数据
     */
    public static final int ERROR_INVALID_DATA = 503;
    /**
     * 不支持
     */
    public static final int ERROR_NOT_SUPPORTED = 504;

    /**
     * 默认图标样式
     */
    public static final int ICON_STYLE_DEFAULT = 600;
    /**
     * 箭头图标样式
     */
    public static final int ICON_STYLE_ARROW = 601;
    /**
     * 行人图标样式
     */
    public static final int ICON_STYLE_PEDESTRIAN = 602;
    /**
     * 自行车图标样式
     */
    public static final int ICON_STYLE_BIKE = 603;
    /**
     * 公交车图标样式
     */
    public static final int ICON_STYLE_BUS = 604;

    /**
     * 红绿灯类型：车辆
     */
    public static final int TRAFFIC_LIGHT_TYPE_VEHICLE = 700;
    /**
     * 红绿灯类型：行人
     */
    public static final int TRAFFIC_LIGHT_TYPE_PEDESTRIAN = 701;
    /**
     * 红绿灯类型：自行车
     */
    public static final int TRAFFIC_LIGHT_TYPE_BIKE = 702;

    /**
     * 红色灯光
     */
    public static final int COLOR_RED = 100;
    /**
     * 绿色灯光
     */
    public static final int COLOR_GREEN = 101;
    /**
     * 黄色灯光
     */
    public static final int COLOR_YELLOW = 102;

    /**
     * 直行方向指示
     */
    public static final int DIRECTION_STRAIGHT = 200;
    /**
     * 左转方向指示
     */
    public static final int DIRECTION_LEFT = 201;
    /**
     * 右转方向指示
     */
    public static final int DIRECTION_RIGHT = 202;
    /**
     * 掉头方向指示
     */
    public static final int DIRECTION_U_TURN = 203;

    /**
     * 无动画效果
     */
    public static final int ANIMATE_NONE = 300;
    /**
     * 闪烁动画样式
     */
    public static final int ANIMATE_BLINK = 301;
    /**
     * 滚动动画样式
     */
    public static final int ANIMATE_SCROLL = 302;
    /**
     * 闪现动画样式
     */
    public static final int ANIMATE_FLASH = 303;
    /**
     * 淡入淡出动画样式
     */
    public static final int ANIMATE_FADE = 304;

    /**
     * 普通文本样式
     */
    public static final int TEXT_STYLE_NORMAL = 400;
    /**
     * 粗体文本样式
     */
    public static final int TEXT_STYLE_BOLD = 401;
    /**
     * 高亮文本样式
     */
    public static final int TEXT_STYLE_HIGHLIGHT = 402;
    /**
     * 小型文本样式
     */
    public static final int TEXT_STYLE_SMALL = 403;

    // 坐标索引
    int coordIndex;
    // 灯光颜色
    int lightColor;
    // 倒计时秒数
    int downCount;
    // 灯光样式
    int lightStyle;
    // 显示的文本内容
    String text;
    // 动画样式
    int animateStyle;
    // 文本样式
    int textStyle;
    // 是否显示该倒计时信息
    boolean show;
    // 箭头指向方向
    int arrowDirection;
    // 路段对信息
    String linkPair;
    // 图标样式
    int iconStyle;

    /**
     * 获取动画样式
     *
     * @return 动画样式
     */
    public int getAnimateStyle() {
        // The raw int is returned. The named values are ANIMATE_* (300–304), but nothing here
        // limits the field to that range.
        return animateStyle;
    }

    /**
     * 获取箭头方向
     *
     * @return 箭头方向
     */
    public int getArrowDirection() {
        // Compare this with DIRECTION_* (200–203). An instance whose direction was never set
        // reports 0, which matches none of them.
        return arrowDirection;
    }

    /**
     * 获取坐标索引
     *
     * @return 坐标索引
     */
    public int getCoordIndex() {
        // This defaults to 0 when never set, and a caller cannot tell that apart from a real index
        // of 0.
        return coordIndex;
    }

    /**
     * 获取倒计时秒数
     *
     * @return 倒计时秒数
     */
    public int getDownCount() {
        // This is a plain int, so a negative or stale count passes through unchanged.
        return downCount;
    }

    /**
     * 获取灯光颜色
     *
     * @return 灯光颜色
     */
    public int getLightColor() {
        // Compare this with COLOR_RED, COLOR_GREEN and COLOR_YELLOW (100–102). The default 0 means
        // no color was ever assigned.
        return lightColor;
    }

    /**
     * 获取灯光样式
     *
     * @return 灯光样式
     */
    public int getLightStyle() {
        // The value is returned exactly as stored. The setter does no mapping or validation.
        return lightStyle;
    }

    /**
     * 获取图标样式
     *
     * @return 图标样式
     */
    public int getIconStyle() {
        // The named values are ICON_STYLE_* (600–604). A default of 0 falls outside them.
        return iconStyle;
    }

    /**
     * 获取路段对信息
     *
     * @return 路段对信息
     */
    public String getLinkPair() {
        // This is null until set. toString prints it without quotes.
        return linkPair;
    }

    /**
     * 获取显示文本
     *
     * @return 显示文本
     */
    public String getText() {
        // This is null until set. toString then prints 'null' inside single quotes.
        return text;
    }

    /**
     * 获取文本样式
     *
     * @return 文本样式
     */
    public int getTextStyle() {
        // The named values are TEXT_STYLE_* (400–403).
        return textStyle;
    }

    /**
     * 检查是否显示该倒计时信息
     *
     * @return 是否显示
     */
    public boolean isShow() {
        // This defaults to false, so a new instance reports hidden until setShow(true) is called.
        return show;
    }

    /**
     * 设置动画样式
     *
     * @param animateStyle 动画样式
     */
    public void setAnimateStyle(int animateStyle) {
        // Any int is accepted, even a code from another group such as a COLOR_* value.
        this.animateStyle = animateStyle;
    }

    /**
     * 设置箭头方向
     *
     * @param arrowDirection 箭头方向
     */
    public void setArrowDirection(int arrowDirection) {
        // The value is stored unchecked. A value outside 200–203 is kept as is.
        this.arrowDirection = arrowDirection;
    }

    /**
     * 设置坐标索引
     *
     * @param coordIndex 坐标索引
     */
    public void setCoordIndex(int coordIndex) {
        // Negative values are stored as given. No bounds are checked against any coordinate list.
        this.coordIndex = coordIndex;
    }

    /**
     * 设置倒计时秒数
     *
     * @param downCount 倒计时秒数
     */
    public void setDownCount(int downCount) {
        // The value is overwritten on each call. Nothing here counts down over time.
        this.downCount = downCount;
    }

    /**
     * 设置灯光颜色
     *
     * @param lightColor 灯光颜色
     */
    public void setLightColor(int lightColor) {
        // The value is stored unchecked. Callers should pass COLOR_* values.
        this.lightColor = lightColor;
    }

    /**
     * 设置灯光样式
     *
     * @param lightStyle 灯光样式
     */
    public void setLightStyle(int lightStyle) {
        this.lightStyle = lightStyle;
    }

    /**
     * 设置图标样式
     *
     * @param iconStyle 图标样式
     */
    public void setIconStyle(int iconStyle) {
        // This field is set only through the setter or by same-package code.
        this.iconStyle = iconStyle;
    }

    /**
     * 设置路段对信息
     *
     * @param linkPair 路段对信息
     */
    public void setLinkPair(String linkPair) {
        // A null value is accepted.
        this.linkPair = linkPair;
    }

    /**
     * 设置是否显示
     *
     * @param show 是否显示
     */
    public void setShow(boolean show) {
        // This flips visibility only. The other fields keep their values.
        this.show = show;
    }

    /**
     * 设置显示文本
     *
     * @param text 显示文本
     */
    public void setText(String text) {
        // A null value is accepted and stored.
        this.text = text;
    }

    /**
     * 设置文本样式
     *
     * @param textStyle 文本样式
     */
    public void setTextStyle(int textStyle) {
        // The value is stored unchecked. Callers should pass TEXT_STYLE_* values.
        this.textStyle = textStyle;
    }

    /**
     * 返回对象的字符串表示
     *
     * @return 倒计时信息的字符串表示
     */
    @Override
    public String toString() {
        // This concatenates the fields into one line for logging. Only text is wrapped in single
        // quotes.
        return "TrafficLightCountdownInfo{" +
                "coordIndex=" + coordIndex +
                ", lightColor=" + lightColor +
                ", downCount=" + downCount +
                ", lightStyle=" + lightStyle +
                ", text='" + text + '\'' +
                ", animateStyle=" + animateStyle +
                ", textStyle=" + textStyle +
                ", show=" + show +
                ", arrowDirection=" + arrowDirection +
                ", linkPair=" + linkPair +
                '}';
    }

    /**
     * 红绿灯错误类型注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightErrorType {
    }

    /**
     * 红绿灯图标样式注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightIconStyle {
    }

    /**
     * 导航红绿灯类型注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightType {
    }

    /**
     * 红绿灯颜色注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightColor {
    }

    /**
     * 红绿灯方向注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightDirection {
    }

    /**
     * 红绿灯动画样式注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightAnimate {
    }

    /**
     * 红绿灯文本样式注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviTrafficLightTextStyle {
    }

}
