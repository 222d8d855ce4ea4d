/*
 * Bundles the six colors a route line is painted with, one per traffic state plus an inner-road
 * color, as packed ARGB ints. The constructor is private, so the four static factories are the
 * only way to create an instance. Each factory resolves a fixed set of color resources through
 * MNStyleManager, for either the main or the multiple-route line and for either its fill or its
 * border. The values are copied in when the instance is built, so later style changes do not reach
 * it, but the public setters can change any color afterwards.
 */
package com.meituan.sankuai.navisdk_ui.option;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;

import java.util.Objects;

@Keep
public class RouteColorsConfig {
    @ColorInt
    private int innerRoadColor;
    @ColorInt
    private int defaultTrafficColor;
    @ColorInt
    private int openTrafficColor;
    @ColorInt
    private int slowTrafficColor;
    @ColorInt
    private int slightJamTrafficColor;

    @ColorInt
    private int seriousJamTrafficColor;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the exact class check, an instance of a subclass never equals a
        // RouteColorsConfig, even when all six colors match.
        if (o == null || getClass() != o.getClass()) return false;
        RouteColorsConfig colors = (RouteColorsConfig) o;
        // All six colors are compared, innerRoadColor included.
        // hashCode uses the same six fields; keep both lists in step.
        return innerRoadColor == colors.innerRoadColor &&
                defaultTrafficColor == colors.defaultTrafficColor &&
                openTrafficColor == colors.openTrafficColor &&
                slowTrafficColor == colors.slowTrafficColor &&
                slightJamTrafficColor == colors.slightJamTrafficColor &&
                seriousJamTrafficColor == colors.seriousJamTrafficColor;
    }

    /**
     * Border colors of the main route. The first two arguments use the same blue resource, so
     * innerRoadColor and defaultTrafficColor start out equal. Green, yellow, red and purple then
     * fill the open, slow, slight-jam and serious-jam slots in constructor order.
     */
    public static RouteColorsConfig buildMainRouteBorderColorsConfig() {
        return new RouteColorsConfig(
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_blue),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_blue),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_green),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_yellow),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_red),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_purple)
        );
    }

    /**
     * Same slot layout as the border factory, but using the fill resources of the main route.
     */
    public static RouteColorsConfig buildMainRouteColorsConfig() {
        return new RouteColorsConfig(
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_blue),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_blue),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_green),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_yellow),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_red),
                getColor(ResourceProxy.ColorId.mtnv_main_road_condition_purple)
        );
    }

    /**
     * Border colors for the multiple-route line, with the same slot order and the blue resource
     * shared by the first two slots.
     */
    public static RouteColorsConfig buildMultipleRouteBorderColorsConfig() {
        return new RouteColorsConfig(
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_border_blue),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_border_blue),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_border_green),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_border_yellow),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_border_red),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_border_purple)
        );
    }

    /**
     * Fill colors for the multiple-route line. Each call resolves all six resources again and
     * returns a new instance.
     */
    public static RouteColorsConfig buildMultipleRouteColorsConfig() {
        return new RouteColorsConfig(
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_blue),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_blue),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_green),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_yellow),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_red),
                getColor(ResourceProxy.ColorId.mtnv_multiple_road_condition_purple)
        );
    }

    /**
     * The argument order must match the slot order that every factory above passes its six colors
     * in.
     */
    private RouteColorsConfig(@ColorInt int innerRoadColor,
                              @ColorInt int defaultTrafficColor,
                              @ColorInt int openTrafficColor,
                              @ColorInt int slowTrafficColor,
                              @ColorInt int slightJamTrafficColor,
                              @ColorInt int seriousJamTrafficColor) {
        this.innerRoadColor = innerRoadColor;
        this.defaultTrafficColor = defaultTrafficColor;
        this.openTrafficColor = openTrafficColor;
        this.slowTrafficColor = slowTrafficColor;
        this.slightJamTrafficColor = slightJamTrafficColor;
        this.seriousJamTrafficColor = seriousJamTrafficColor;
    }

    /**
     * Every factory lookup goes through this helper, so resources are read from MNStyleManager at
     * the moment a factory runs, not later.
     */
    @ColorInt
    private static int getColor(@ColorRes int colorId) {
        return MNStyleManager.getColor(colorId);
    }

    /**
     * 内路径样式
     */
    @ColorInt
    public int getInnerRoadColor() {
        return innerRoadColor;
    }

    /**
     * 默认样式
     */
    @ColorInt
    public int getDefaultTrafficColor() {
        return defaultTrafficColor;
    }

    /**
     * 畅通
     */
    @ColorInt
    public int getOpenTrafficColor() {
        return openTrafficColor;
    }

    /**
     * 缓行
     */
    @ColorInt
    public int getSlowTrafficColor() {
        return slowTrafficColor;
    }

    /**
     * 轻度拥堵
     */
    @ColorInt
    public int getSlightJamTrafficColor() {
        return slightJamTrafficColor;
    }

    /**
     * 严重拥堵
     */
    @ColorInt
    public int getSeriousJamTrafficColor() {
        return seriousJamTrafficColor;
    }

    /**
     * 内路径样式
     */
    public void setInnerRoadColor(@ColorInt int innerRoadColor) {
        // The setters mutate the instance in place and change its equals and hashCode results. An
        // instance used as a hash key, or compared against a saved copy, must not be edited
        // afterwards.
        this.innerRoadColor = innerRoadColor;
    }

    /**
     * 默认样式
     */
    public void setDefaultTrafficColor(@ColorInt int defaultTrafficColor) {
        this.defaultTrafficColor = defaultTrafficColor;
    }

    /**
     * 畅通
     */
    public void setOpenTrafficColor(@ColorInt int openTrafficColor) {
        this.openTrafficColor = openTrafficColor;
    }

    /**
     * 缓行
     */
    public void setSlowTrafficColor(@ColorInt int slowTrafficColor) {
        this.slowTrafficColor = slowTrafficColor;
    }

    /**
     * 轻度拥堵
     */
    public void setSlightJamTrafficColor(@ColorInt int slightJamTrafficColor) {
        this.slightJamTrafficColor = slightJamTrafficColor;
    }

    /**
     * 严重拥堵
     */
    public void setSeriousJamTrafficColor(@ColorInt int seriousJamTrafficColor) {
        this.seriousJamTrafficColor = seriousJamTrafficColor;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the six ints into a new varargs array on each call, so two equal
        // configs always produce the same hash.
        return Objects.hash(innerRoadColor, defaultTrafficColor,
                openTrafficColor, slowTrafficColor, slightJamTrafficColor, seriousJamTrafficColor);
    }
}
