/*
 * Holds the fill and border colors for four traffic levels (smooth, slow, congested, seriously
 * congested), the route's fill and casing colors, and an on/off flag. Every setter stores its
 * value and returns this object, so calls chain, for example new
 * TrafficStyle().setSlowColor(a).setCongestedColor(b), and each getter hands back what was stored.
 * No value is checked or derived, so anything never set reads as 0 or false.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public class TrafficStyle {
    /**
     * Each color field stays 0 until its setter runs, because no constructor or initializer gives
     * it another value.
     */
    private int smoothColor;
    private int smoothStrokeColor;
    private int slowColor;
    private int slowStrokeColor;
    private int congestedColor;
    private int congestedStrokeColor;
    private int seriousCongestedColor;
    private int seriousCongestedStrokeColor;
    private int routeColor;
    private int routeCasingColor;
    /**
     * False until setTrafficColorEnabled(true) is called. This class only stores and returns the
     * flag and never reads it itself.
     */
    private boolean trafficColorEnabled;

    /**
     * smooth traffic fill
     */
    public TrafficStyle setSmoothColor(int color) {
        this.smoothColor = color;
        // Returning this lets a caller chain the next setter on the same object.
        return this;
    }

    public int getSmoothColor() {
        return smoothColor;
    }

    /**
     * smooth traffic border
     */
    public TrafficStyle setSmoothStrokeColor(int color) {
        this.smoothStrokeColor = color;
        return this;
    }

    public int getSmoothStrokeColor() {
        return smoothStrokeColor;
    }

    /**
     * slow traffic fill
     */
    public TrafficStyle setSlowColor(int color) {
        this.slowColor = color;
        return this;
    }

    public int getSlowColor() {
        return slowColor;
    }

    /**
     * slow traffic border
     */
    public TrafficStyle setSlowStrokeColor(int color) {
        this.slowStrokeColor = color;
        return this;
    }

    public int getSlowStrokeColor() {
        return slowStrokeColor;
    }

    /**
     * congested traffic fill
     */
    public TrafficStyle setCongestedColor(int color) {
        this.congestedColor = color;
        return this;
    }

    public int getCongestedColor() {
        return congestedColor;
    }

    /**
     * congested traffic border
     */
    public TrafficStyle setCongestedStrokeColor(int color) {
        this.congestedStrokeColor = color;
        return this;
    }

    public int getCongestedStrokeColor() {
        return congestedStrokeColor;
    }

    /**
     * seriously congested traffic fill
     */
    public TrafficStyle setSeriousCongestedColor(int color) {
        this.seriousCongestedColor = color;
        return this;
    }

    public int getSeriousCongestedColor() {
        return seriousCongestedColor;
    }

    /**
     * seriously congested traffic border
     */
    public TrafficStyle setSeriousCongestedStrokeColor(int color) {
        this.seriousCongestedStrokeColor = color;
        return this;
    }

    public int getSeriousCongestedStrokeColor() {
        return seriousCongestedStrokeColor;
    }

    /**
     * route fill
     */
    public TrafficStyle setRouteColor(int color) {
        this.routeColor = color;
        return this;
    }

    public int getRouteColor() {
        return routeColor;
    }

    /**
     * route casing
     */
    public TrafficStyle setRouteCasingColor(int color) {
        this.routeCasingColor = color;
        return this;
    }

    public int getRouteCasingColor() {
        return routeCasingColor;
    }

    /**
     * Stores the flag and returns this for chaining, like the color setters.
     */
    public TrafficStyle setTrafficColorEnabled(boolean enabled) {
        this.trafficColorEnabled = enabled;
        return this;
    }

    public boolean isTrafficColorEnabled() {
        return trafficColorEnabled;
    }
}
