package com.sankuai.meituan.mapsdk.core.render.egl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The map's GL surface: a {@link GLSurfaceView} whose renderer is also the map's render scheduler
 * (it queues work on the GL thread, asks for frames and follows the view's life).
 */
public class MTGLSurfaceView extends GLSurfaceView {
    public Renderer renderer;

    public MTGLSurfaceView(Context context) {
        super(context);
    }

    public MTGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        super.setEGLContextFactory(factory);
    }

    /** The view is going away: the GL thread is stopped with it. */
    public void onDestroy() {
        renderer = null;
    }

    public interface Renderer extends GLSurfaceView.Renderer {
        void queueEvent(Runnable task);

        void requestRender();

        void onResume();

        void onPause();

        void onDestroy();
    }

    public interface EGLContextFactory extends GLSurfaceView.EGLContextFactory {
    }
}
