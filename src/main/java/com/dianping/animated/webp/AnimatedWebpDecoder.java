/*
 * Decodes an animated WebP byte buffer into a WebPImage and renders its frames one at a time as
 * full-size bitmaps. Calls run in order: read or readFromStream loads the image and sets the frame
 * pointer to NO_FRAME, advance moves the pointer to frame 0 and onward, and getNextFrame
 * composites the current frame onto a persistent canvas bitmap. Compositing follows each frame's
 * blend operation and the previous frame's disposal method, so frames must be drawn in sequence
 * for partial frames to look right. Bitmaps come from an optional BitmapProvider, or are created
 * directly, and clear releases them.
 */
package com.dianping.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.dianping.animated.base.AnimatedImageDecoder;
import com.dianping.animated.base.AnimatedImageFrameInfo;
import com.dianping.animated.base.BitmapProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析Webp
 */
public class AnimatedWebpDecoder implements AnimatedImageDecoder {

    private static final String TAG = "AnimatedWebpDecoder";

    protected WebPImage webPImage;

    /**
     * One of the STATUS_ constants; getNextFrame refuses to render while it holds format error,
     * open error or cleared.
     */
    protected int status;

    /**
     * Index of the frame getNextFrame renders; stays NO_FRAME after read until advance is called.
     */
    protected int framePointer = AnimatedImageDecoder.NO_FRAME;

    /**
     * Optional; when null, bitmaps are created directly and one output bitmap is reused.
     */
    private BitmapProvider bitmapProvider;

    /**
     * Reused output when there is no provider, so each getNextFrame call overwrites the bitmap
     * returned before.
     */
    private Bitmap outputBitmap;

    // Scratch bitmap that a single frame is rendered into before being drawn to the canvas.
    protected Bitmap frameBitmap;

    /**
     * Canvas size, taken from the image on each call to {@link #read}.
     */
    protected int canvasWidth = 0;
    protected int canvasHeight = 0;

    private final Paint paint;

    /**
     * Scratch buffer for copying the canvas into the result; reallocated only when the canvas area
     * changes.
     */
    private int[] pixels;

    /**
     * Holds the composite built up across frames; partial frames are drawn over what earlier
     * frames left here.
     */
    private Bitmap canvasBitmap;

    private Canvas canvas;

    /**
     * The transparent fill with SRC mode replaces pixels instead of blending, so fillFrameRect
     * clears a rectangle to full transparency.
     */
    public AnimatedWebpDecoder() {
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

    }

    public AnimatedWebpDecoder(BitmapProvider provider) {
        this();
        this.bitmapProvider = provider;
    }

    private boolean isFullFrame(AnimatedImageFrameInfo frame) {
        return (frame.xOffset == 0 && frame.yOffset == 0
                && frame.width == webPImage.getWidth() && frame.height == webPImage.getHeight());
    }

    /**
     * The frame is disposed in the finally block, so it is released even if rendering throws.
     */
    private void drawFrame(int n, Canvas canvas) {
        WebPFrame frame = webPImage.getFrame(n);
        try {
            if (webPImage.drawsFramesAtOffset()) {
                drawFrameAt(canvas, frame);
            } else {
                drawFrameWithOffset(canvas, frame);
            }
        } finally {
            frame.dispose();
        }
    }

    /**
     * Renders at the origin of the scratch bitmap and moves the canvas to the frame offset,
     * restoring the canvas afterwards so later draws are not shifted.
     */
    private void drawFrameWithOffset(Canvas canvas, WebPFrame frame) {
        int xOffset = frame.getXOffset();
        int yOffset = frame.getYOffset();
        int width = frame.getWidth();
        int height = frame.getHeight();

        synchronized (this) {
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            }
            frameBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(width, height, frameBitmap);
            canvas.save();
            canvas.translate(xOffset, yOffset);
            canvas.drawBitmap(frameBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    private void drawFrameAt(Canvas canvas, WebPFrame frame) {
        int xOffset = frame.getXOffset();
        int yOffset = frame.getYOffset();
        int width = frame.getWidth();
        int height = frame.getHeight();

        synchronized (this) {
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            }
            frameBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(width, height, frameBitmap);
            canvas.drawBitmap(frameBitmap, xOffset, yOffset, null);
        }
    }

    /**
     * Status becomes cleared, so getNextFrame returns null until read loads a new image; the
     * canvas bitmap goes back to the provider if there is one, otherwise it is recycled.
     */
    @Override
    public synchronized void clear() {
        if (webPImage != null) {
            try {
                webPImage.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        this.status = STATUS_CLEARED;
        if (canvasBitmap != null) {
            if (bitmapProvider != null) {
                bitmapProvider.release(canvasBitmap);
            } else {
                canvasBitmap.recycle();
            }
            canvasBitmap = null;
        }
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }


    @Override
    public int getLoopCount() {
        return webPImage != null ? webPImage.getLoopCount() : 0;
    }

    @Override
    public void resetFrameIndex() {
        framePointer = AnimatedImageDecoder.NO_FRAME;
    }

    @Override
    public int getCurrentFrameIndex() {
        return framePointer;
    }

    @Override
    public int getWidth() {
        return webPImage != null ? webPImage.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return webPImage != null ? webPImage.getHeight() : 0;
    }

    @Override
    public int getFrameCount() {
        return webPImage != null ? webPImage.getFrameCount() : 0;
    }

    @Override
    public int readFromStream(InputStream inputStream, int contentLength) {
        // A null stream or non-positive length counts as an open error.
        if (inputStream != null && contentLength > 0) {
            byte[] temp = new byte[contentLength];
            try {
                int offset = 0;
                int count;
                // read may return fewer bytes than asked for, so this loops until the buffer is
                // full or the stream ends; on early end the remaining bytes stay zero.
                while (offset < contentLength
                        && (count = inputStream.read(temp, offset, contentLength - offset)) != -1) {
                    offset += count;
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.status = STATUS_OPEN_ERROR;
                return STATUS_OPEN_ERROR;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return read(temp);
        } else {
            this.status = STATUS_OPEN_ERROR;
            return STATUS_OPEN_ERROR;
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public synchronized Bitmap getNextFrame() {
        // Calling this before advance leaves framePointer at NO_FRAME; the format error set here
        // stays, so later calls also return null until read resets the status.
        if (this.webPImage == null || this.webPImage.getFrameCount() <= 0 || framePointer < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + getFrameCount() + ", framePointer=" + framePointer);
            status = AnimatedImageDecoder.STATUS_FORMAT_ERROR;
        }
        if (status == AnimatedImageDecoder.STATUS_FORMAT_ERROR
                || status == AnimatedImageDecoder.STATUS_OPEN_ERROR
                || status == AnimatedImageDecoder.STATUS_CLEARED) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }

        status = AnimatedImageDecoder.STATUS_OK;

        try {
            if (canvasBitmap == null) {
                if (bitmapProvider != null) { // if a provider is available, ask it first
                    this.canvasBitmap = bitmapProvider.obtain(canvasWidth, canvasHeight,
                            Bitmap.Config.ARGB_8888);
                }
                if (canvasBitmap == null) { // if provider wasn't set or failed to give us a bitmap, create it
                    this.canvasBitmap = createCanvasBitmap();
                }
                canvas = new Canvas(canvasBitmap);
            }

            // A non-key frame builds on the existing canvas, clearing only the previous frame's
            // rectangle when that frame is disposed to background; a key frame starts from a fully
            // cleared canvas.
            if (!isKeyFrame(framePointer) && canvasBitmap != null) {
                AnimatedImageFrameInfo previousFrameInfo = webPImage.getFrameInfo(framePointer - 1);
                if (previousFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                    fillFrameRect(canvas, previousFrameInfo);
                }
            } else {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            }
            AnimatedImageFrameInfo currentFrameInfo = webPImage.getFrameInfo(framePointer);
            // Without blending, the frame's rectangle is cleared first so its pixels replace what
            // lies beneath rather than mixing with it.
            if (currentFrameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
                fillFrameRect(canvas, currentFrameInfo);
            }
            drawFrame(framePointer, canvas);

            // The composite is copied out through an int array so the canvas bitmap stays owned by
            // this decoder and can be composited onto next time.
            if (pixels == null || pixels.length != canvasWidth * canvasHeight) {
                pixels = new int[canvasWidth * canvasHeight];
            }

            canvasBitmap.getPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);

            Bitmap result;
            if (this.bitmapProvider == null) { // reuse a single output bitmap
                if (outputBitmap == null || outputBitmap.getWidth() != canvasWidth
                        || outputBitmap.getHeight() != canvasHeight) {
                    outputBitmap = createCanvasBitmap();
                }
                result = outputBitmap;
            } else {
                result = bitmapProvider.obtain(canvasWidth, canvasHeight,
                        Bitmap.Config.ARGB_8888);
                if (result == null) {
                    result = createCanvasBitmap();
                }
            }

            result.setPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
            return result;

        } catch (OutOfMemoryError ignored) {
        }

        return null;
    }

    @Override
    public int getCurrentFrameDelay() {
        if (getFrameCount() > 0 && framePointer >= 0) {
            return getFrameDelay(framePointer);
        }
        return 0;
    }

    @Override
    public int getFrameDelay(int n) {
        if (webPImage == null || n < 0) {
            return 0;
        }
        // The index wraps with modulo, e.g. n = 5 with 3 frames reads duration 2.
        int delay = webPImage.getFrameDurations()[n % webPImage.getFrameCount()];
        return delay;
    }

    @Override
    public void advance() {
        int count = getFrameCount();
        if (count != 0) {
            // Wraps to 0 after the last frame, e.g. 2 goes to 0 with 3 frames; from NO_FRAME (-1)
            // it goes to 0.
            framePointer = (framePointer + 1) % count;
        }
    }

    protected boolean isKeyFrame(int n) {
        if (n == 0) {
            // the first frame is always a key frame
            return true;
        }
        AnimatedImageFrameInfo frameInfo = webPImage.getFrameInfo(n);
        AnimatedImageFrameInfo lastFrameInfo = webPImage.getFrameInfo(n - 1);
        // A frame is a key frame when it covers and replaces the whole canvas, or when the
        // previous frame covered the whole canvas and was disposed to background, e.g. a 100x100
        // previous frame at offset 0,0 in a 100x100 image.
        return frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND && this.isFullFrame(frameInfo)
                || lastFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND && isFullFrame(lastFrameInfo);
    }

    @Override
    public int read(byte[] data) {
        try {
            // Clearing first releases the old image and bitmaps even if creating the new image
            // fails.
            clear();
            webPImage = WebPImage.create(data);
            canvasWidth = webPImage.getWidth();
            canvasHeight = webPImage.getHeight();
            framePointer = AnimatedImageDecoder.NO_FRAME;
        } catch (Throwable e) {
            status = AnimatedImageDecoder.STATUS_OPEN_ERROR;
            return STATUS_OPEN_ERROR;
        }
        status = AnimatedImageDecoder.STATUS_OK;
        return STATUS_OK;
    }

    private void fillFrameRect(Canvas canvas, AnimatedImageFrameInfo frameInfo) {
        int x = frameInfo.xOffset;
        int y = frameInfo.yOffset;
        int width = frameInfo.width;
        int height = frameInfo.height;
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * Creates a bitmap of the canvas size.
     *
     * @return a new ARGB_8888 bitmap of the canvas size
     */
    private Bitmap createCanvasBitmap() {
        return Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    }
}
