package com.dianping.video.util.photo;

/** The rectangle of a photo to keep, in the photo's pixels, and the turn applied to it. */
public class CompositePhotoCropModel {
    public int x;
    public int y;
    public int width;
    public int height;
    public float degree;
}
