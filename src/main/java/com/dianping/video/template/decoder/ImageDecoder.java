package com.dianping.video.template.decoder;

import android.graphics.Bitmap;

import com.dianping.video.template.constant.TemplateErrorCode;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.template.utils.TextureImageUtils;
import com.dianping.video.util.Log;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;

/**
 * Loads a still image into an OpenGL texture, with the decode done off the calling thread. The
 * caller sets the target size and the shared TextureImageUtils, then calls prepare, which checks
 * that the file exists and starts the decode with this object as the callback. Whichever callback
 * arrives stores the result and wakes the thread blocked in load. load then builds the texture
 * once and tells the listener it is ready.
 */
public class ImageDecoder extends MediaDecoder implements TextureImageUtils.DecodeListener {
    private static final String TAG = "ImageDecoder";
    private int width;
    private int height;
    /**
     * Set once a callback for this path has run and never reset, so later load calls return at
     * once and reuse the first result.
     */
    private volatile boolean loaded;
    private final Object lock = new Object();
    private Bitmap bitmap;
    private TextureImageUtils textureImageUtils;
    public ImageDecoder(String path, String name) {
        super(path, name);
    }

    @Override
    public void onDecodeError(String filePath) {
        // The utility can be shared by several decoders, so a callback for another path is
        // ignored.
        if (filePath.equals(this.path)) {
            bitmap = null;
            synchronized (lock) {
                loaded = true;
                // notify wakes only one waiter, which is enough for a single thread calling load.
                lock.notify();
            }
        }
    }

    @Override
    public void onDecodeSuccess(String filePath, Bitmap bitmap) {
        if (filePath.equals(this.path)) {
            this.bitmap = bitmap;
            synchronized (lock) {
                loaded = true;
                lock.notify();
            }
        }
    }

    @Override
    public void prepare() {
        //判断文件是否存在
        if (!MediaUtils.isFileExist(path, TemplateRenderUtils.appContext,
                TemplateRenderUtils.privacyToken)) {
            throw new TemplateProcessException(TemplateErrorCode.IMAGE_FILE_MISSING, "image file is not exist, path = " + path);
        }
        // Both setSize and setTextureImageUtils must be called before this; width and height are
        // passed as given and are zero if setSize was never called.
        textureImageUtils.getBitmapAsync(path, width, height, this);
    }

    @Override
    public void load() {
        boolean interrupted = false;
        synchronized (lock) {
            // Waits until a callback has run. An interrupt during the wait is kept and restored
            // on the thread afterwards.
            while (!loaded) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // A null bitmap here means the decode failed; loaded is true either way, so failure and
        // success are told apart only by this check.
        if(bitmap==null){
            throw new TemplateProcessException(TemplateErrorCode.BITMAP_CREATE_FAILED, "bitmap create error");
        }
        // The texture is built on the first successful load only; stream info reports the bitmap
        // size with rotation 0, fps 30 and zero duration and start.
        if(textureId ==-1){
            if (listener != null) {
                listener.onStreamInfo(name, bitmap.getWidth(), bitmap.getHeight(), 0, 30, 0, 0);
            }
            long t1 = System.currentTimeMillis();
            // This GL upload runs on the thread calling load, so that thread must have the GL
            // context current.
            textureId = OpenGlUtils.loadTexture(bitmap, textureId, false);
            Log.debug(TAG, "loadTexture cost time = " + (System.currentTimeMillis() - t1));
        }
        // Sent on every load, including repeat calls that reuse the existing texture, always with
        // timestamp 0.
        if (listener != null) {
            listener.onTextureReady(name, textureId, 0);
        }
    }

    public void setSize(int width, int height) {
        this.width=width;
        this.height=height;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void seek(long timeStampMs) {

    }

    public void setTextureImageUtils(TextureImageUtils textureImageUtils) {
    this.textureImageUtils=textureImageUtils;
    }
}
