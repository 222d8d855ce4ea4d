// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): InputSurface.
package com.dianping.video.videofilter.transcoder.engine;

import android.view.Surface;

import com.dianping.video.gles.EglCore;
import com.dianping.video.gles.WindowSurface;

/** An encoder's input Surface wrapped in its own recordable EGL context, for GL drawing. */
public class InputSurface {

    private final EglCore eglCore;
    private final WindowSurface windowSurface;

    public InputSurface(Surface surface) {
        if (surface == null) {
            throw new NullPointerException();
        }
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        windowSurface = new WindowSurface(eglCore, surface, true);
    }

    public void makeCurrent() {
        windowSurface.makeCurrent();
    }

    public boolean swapBuffers() {
        return windowSurface.swapBuffers();
    }

    public void setPresentationTime(long nsecs) {
        windowSurface.setPresentationTime(nsecs);
    }

    public void release() {
        windowSurface.release();
        eglCore.release();
    }
}
