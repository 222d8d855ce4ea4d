package com.dianping.video.util.photo;

import android.graphics.Bitmap;

/**
 * A sticker on a photo: its bitmap, its width and its left and top edges as fractions of the
 * photo's width (height for the top), and its turn in degrees.
 */
public class CompositeStickerModel {
    public Bitmap stickerBitmap;
    public double stickerSizeRatioWidth;
    public double stickerLeftMargin;
    public double stickerTopMargin;
    public float stickerRotation;
}
