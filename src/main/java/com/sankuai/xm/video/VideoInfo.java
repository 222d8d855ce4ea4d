/*
 * Immutable holder set once in its constructor. Path, cover, duration, width and height can be
 * read back, while fps, bitRate and size have no getter.
 */
package com.sankuai.xm.video;

/**
 * A recorded video: its file, cover picture, length and encoding.
 */
public class VideoInfo {
    private final String videoPath;
    private final String coverPath;
    private final int duration;
    private final int fps;
    private final short bitRate;
    private final short width;
    private final int height;
    private final int size;

    public VideoInfo(String videoPath, String coverPath, int duration, int fps, short bitRate, short width, int height, int size) {
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.duration = duration;
        this.fps = fps;
        this.bitRate = bitRate;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * width is stored as a short and widened to int here, so only values up to 32767 can be held.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
