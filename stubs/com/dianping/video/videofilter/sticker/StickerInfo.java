// Stand-in for the sticker filters of the video SDK's GPU filter engine: StickerInfo.
package com.dianping.video.videofilter.sticker;

import android.graphics.Bitmap;

/**
 * One sticker over the video: an image (bitmap, or a file path to load it from), its place and
 * size as fractions of the output (startX/startY top-left, width/height), and when it shows
 * (startTime in ms, for duration ms; a negative duration shows it throughout).
 */
public class StickerInfo {

    public String id;
    public String path;
    public Bitmap bitmap;
    public float startX;
    public float startY;
    public float width;
    public float height;
    public long startTime;
    public long duration;

    public StickerInfo(String id) {
        this.id = id;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Whether the sticker shows at the given time (ms). */
    public boolean isVisibleAt(long timeMs) {
        return duration < 0 || (timeMs >= startTime && timeMs <= startTime + duration);
    }

    @Override
    public String toString() {
        return "StickerInfo{id=" + id + ", path=" + path + ", bitmap=" + bitmap
                + ", startX=" + startX + ", startY=" + startY + ", width=" + width + ", height=" + height
                + ", startTime=" + startTime + ", duration=" + duration + "}";
    }
}
