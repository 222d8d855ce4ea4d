/*
 * Base type for decoders whose output is an OpenGL texture, reported to an IMediaDecoderListener.
 * Subclasses implement prepare, load and seek and set textureId when they create their texture.
 * release deletes that texture, so it must run on a thread where the GL context is current.
 */
package com.dianping.video.template.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.view.Surface;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class MediaDecoder {
    protected String path;
    protected String name;
    protected IMediaDecoderListener listener;
    protected SurfaceTexture surfaceTexture;
    protected Surface surface;
    /**
     * A value of -1 means no texture has been created yet; ImageDecoder uploads its bitmap only
     * while it is still -1.
     */
    protected int textureId=-1;
    protected boolean released;
    protected ThreadPoolExecutor executor;

    public MediaDecoder(String path, String name) {
        this.path = path;
        this.name = name;
    }
    public abstract void load();

    public abstract void seek(long TimeUs);

    public void release() {
        // The released flag makes repeated calls harmless, so the texture is deleted at most once.
        if(released){
            return;
        }
        released=true;
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public void getTransformMatrix(float[] mtx) {
       // When there is no SurfaceTexture the array is left unchanged, so callers should fill it
       // first.
       if(surfaceTexture!=null){
           surfaceTexture.getTransformMatrix(mtx);
       }
    }

    public abstract void prepare();

    public void setListener(IMediaDecoderListener listener) {
        this.listener=listener;
    }

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor=executor;
    }

    public interface IMediaDecoderListener {
        void onFormatChanged(String name, MediaFormat newFormat);
        void onTextureReady(String name, int textureId, long timestamp);
        void onStreamInfo(String name, int videoWidth, int videoHeight, int rotation, int fps, long durationUs, long startTime);
        void onFinished(String name);
    }

    public void onFrameAvailable2(long presentationTimeUs,boolean isRecording) {

    }
}
