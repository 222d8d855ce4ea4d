/*
 * Holds the print settings as mutable fields and does no validation. Fields never set keep their
 * defaults: numbers stay 0, rotateDegrees 0.0, color false, and grayType, typeface and orientation
 * null.
 */
package com.sankuai.erp.core.bean;

/**
 * 小票打印初始化参数（print 标签上的属性）
 */
public class ReceiptInitParameter {
    /**
     * These four fields are public, so they can be set directly as well as through accessors.
     * typeface and beepCount have no getter or setter at all.
     */
    public GrayType grayType;
    public int threshold;
    public String typeface;
    public int beepCount;
    private int x;
    private int y;
    private int direction;
    private int density;
    private int offset;
    private int speed;
    private int bline;
    private int gap;
    private int width;
    private int height;
    /**
     * rotateDegrees is the only float field here, so fractional angles are kept. Every other
     * number is an int.
     */
    private float rotateDegrees;
    private String orientation;
    private boolean color;

    public GrayType getGrayType() { return grayType; }
    public void setGrayType(GrayType grayType) { this.grayType = grayType; }
    public int getThreshold() { return threshold; }
    public void setThreshold(int threshold) { this.threshold = threshold; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; }
    public int getDensity() { return density; }
    public void setDensity(int density) { this.density = density; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
    public int getBline() { return bline; }
    public void setBline(int bline) { this.bline = bline; }
    public int getGap() { return gap; }
    public void setGap(int gap) { this.gap = gap; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public float getRotateDegrees() { return rotateDegrees; }
    public void setRotateDegrees(float rotateDegrees) { this.rotateDegrees = rotateDegrees; }
    public String getOrientation() { return orientation; }
    public void setOrientation(String orientation) { this.orientation = orientation; }
    /**
     * The boolean accessor is named getColor rather than isColor.
     */
    public boolean getColor() { return color; }
    public void setColor(boolean color) { this.color = color; }
}
