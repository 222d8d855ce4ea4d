package com.dianping.animated.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dianping.animated.base.AnimatedImageFrameInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * One frame of a {@link WebPImage}: its place on the canvas, its duration and its bitstream
 * chunks (ALPH, VP8 or VP8L), which are decoded as a still WebP image when the frame is rendered.
 */
public class WebPFrame {

    private final AnimatedImageFrameInfo info;
    private final int duration;
    private final List<byte[]> chunks;

    WebPFrame(AnimatedImageFrameInfo info, int duration, List<byte[]> chunks) {
        this.info = info;
        this.duration = duration;
        this.chunks = chunks;
    }

    AnimatedImageFrameInfo getInfo() {
        return info;
    }

    int getDuration() {
        return duration;
    }

    public int getXOffset() {
        return info.xOffset;
    }

    public int getYOffset() {
        return info.yOffset;
    }

    public int getWidth() {
        return info.width;
    }

    public int getHeight() {
        return info.height;
    }

    /** Decodes the frame and draws it into the top left width x height of bitmap. */
    public void renderFrame(int width, int height, Bitmap bitmap) {
        byte[] still = stillImage();
        Bitmap decoded = BitmapFactory.decodeByteArray(still, 0, still.length);
        if (decoded == null) {
            throw new IllegalStateException("WebP frame could not be decoded");
        }
        new Canvas(bitmap).drawBitmap(decoded, null, new Rect(0, 0, width, height), null);
        decoded.recycle();
    }

    /** A render holds nothing beyond its own call, so there is nothing to release here. */
    public void dispose() {
    }

    /** The frame's chunks wrapped as a still WebP file (with a VP8X header where it has alpha). */
    private byte[] stillImage() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean alpha = false;
        for (byte[] chunk : chunks) {
            alpha |= chunk[0] == 'A' && chunk[1] == 'L' && chunk[2] == 'P' && chunk[3] == 'H';
        }
        if (alpha) {
            byte[] vp8x = new byte[18];
            put(vp8x, 0, "VP8X");
            putUInt(vp8x, 4, 10, 4);
            vp8x[8] = 0x10;
            putUInt(vp8x, 12, info.width - 1, 3);
            putUInt(vp8x, 15, info.height - 1, 3);
            body.write(vp8x, 0, vp8x.length);
        }
        for (byte[] chunk : chunks) {
            body.write(chunk, 0, chunk.length);
            if ((chunk.length & 1) != 0) {
                body.write(0);
            }
        }
        byte[] header = new byte[12];
        put(header, 0, "RIFF");
        putUInt(header, 4, body.size() + 4, 4);
        put(header, 8, "WEBP");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header, 0, header.length);
        byte[] bytes = body.toByteArray();
        file.write(bytes, 0, bytes.length);
        return file.toByteArray();
    }

    private static void put(byte[] out, int pos, String tag) {
        for (int i = 0; i < 4; i++) {
            out[pos + i] = (byte) tag.charAt(i);
        }
    }

    private static void putUInt(byte[] out, int pos, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out[pos + i] = (byte) (value >> (8 * i));
        }
    }
}
