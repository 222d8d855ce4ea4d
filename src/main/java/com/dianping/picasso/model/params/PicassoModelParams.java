package com.dianping.picasso.model.params;

/**
 * A view's drawing params from its Picasso model: size, corner and border, and shadow. Sizes are in px.
 */
public class PicassoModelParams {
    public float width;
    public float height;
    public float cornerRadius;
    public float borderWidth;
    public int borderColor;
    public int sdColor;
    public float sdOpacity;
    public float sdRadius;
    public float sdOffsetX;
    public float sdOffsetY;
}
