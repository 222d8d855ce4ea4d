package com.dianping.richtext.model;

/**
 * An image beside a text: type 1 loads url, type 0 shows the drawable named by url, type 2 shows
 * nothing. width and height are in dp.
 */
public class ImageModel {
    public int type;
    public float width;
    public float height;
    public String url;
}
