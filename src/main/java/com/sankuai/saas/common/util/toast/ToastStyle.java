/*
 * Mutable holder of toast look-and-behaviour settings, read by SaasToast.applyStyle and
 * ToastView.applyStyle. A new instance starts from the same defaults as ToastView and SaasToast by
 * calling reset. copyFrom duplicates every field of another style, and the setters store values
 * without checking them.
 */
package com.sankuai.saas.common.util.toast;

public class ToastStyle {

    private int position;

    private int duration;

    /**
     * Holds one of the ToastDirection values.
     */
    private int direction;

    // px
    private int horizontalPadding;

    private int verticalPadding;

    /**
     * Gap between icon and text: the right margin in horizontal direction and the bottom margin in
     * vertical direction.
     */
    private int viewMargin;

    // px
    private int iconSize;

    // px
    private int textSize;

    /**
     * Colors are packed ARGB ints, in the form that android.graphics.Color uses.
     */
    private int textColor;

    private int bgColor;

    // px
    private int bgRadius;

    public ToastStyle() {
        reset();
    }

    /**
     * Copies all eleven fields; a null argument throws NullPointerException.
     */
    public void copyFrom(ToastStyle style) {
        this.position = style.position;
        this.duration = style.duration;
        this.direction = style.direction;
        this.horizontalPadding = style.horizontalPadding;
        this.verticalPadding = style.verticalPadding;
        this.viewMargin = style.viewMargin;
        this.iconSize = style.iconSize;
        this.textSize = style.textSize;
        this.textColor = style.textColor;
        this.bgColor = style.bgColor;
        this.bgRadius = style.bgRadius;
    }

    /**
     * The defaults come from ToastView's constants, which are converted from dp to px when
     * ToastView is first loaded. The stored paddings, margin and sizes are therefore in pixels.
     */
    public void reset() {
        this.position = ToastPosition.CENTER;
        this.duration = ToastDuration.LENGTH_SHORT;
        this.direction = ToastView.DEFAULT_DIRECTION;
        this.horizontalPadding = ToastView.DEFAULT_HORIZONTAL_PADDING;
        this.verticalPadding = ToastView.DEFAULT_VERTICAL_PADDING;
        this.viewMargin = ToastView.DEFAULT_VIEW_MARGIN;
        this.iconSize = ToastView.DEFAULT_ICON_SIZE;
        this.textSize = ToastView.DEFAULT_TEXT_SIZE;
        this.textColor = ToastView.DEFAULT_TEXT_COLOR;
        this.bgColor = ToastView.DEFAULT_BG_COLOR;
        this.bgRadius = ToastView.DEFAULT_BG_RADIUS;
    }

    /**
     * Padding is symmetric: the horizontal value goes to left and right, and the vertical value to
     * top and bottom.
     */
    public void setPadding(int hPadding, int vPadding) {
        this.horizontalPadding = hPadding;
        this.verticalPadding = vPadding;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getBgRadius() {
        return bgRadius;
    }

    public int getDirection() {
        return direction;
    }

    public int getDuration() {
        return duration;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getPosition() {
        return position;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public int getViewMargin() {
        return viewMargin;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgRadius(int bgRadius) {
        this.bgRadius = bgRadius;
    }

    /**
     * Not checked at runtime; ToastView changes its layout only for the two defined directions.
     */
    public void setDirection(@ToastDirection int direction) {
        this.direction = direction;
    }

    public void setDuration(@ToastDuration int duration) {
        this.duration = duration;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setPosition(@ToastPosition int position) {
        this.position = position;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setViewMargin(int viewMargin) {
        this.viewMargin = viewMargin;
    }
}
