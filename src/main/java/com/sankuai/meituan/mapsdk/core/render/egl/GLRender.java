package com.sankuai.meituan.mapsdk.core.render.egl;

import android.graphics.PixelFormat;

import com.sankuai.meituan.mapsdk.core.MapViewImpl;
import com.sankuai.meituan.mapsdk.core.utils.CommonUtils;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class is capable of setting up an OpenGL 3.0 ES, OpenGL 2.0 ES context for rendering.
 */
public class GLRender extends MapRender implements MTGLSurfaceView.Renderer
{
    /**
     * The EGL surface view
     */
    private final MTGLSurfaceView surfaceView;

    /**
     * The context factory for creating OpenGL context
     */
    private ContextFactory contextFactory;

    /**
     * Guards destroyed, so a task that reaches queueEvent after the flag is set is dropped.
     */
    private final Object    lock      = new Object();
    private volatile boolean destroyed = false;

    /**
     * @param map         MapView instance
     * @param surfaceView Using custom EGL surface
     */
    public GLRender( MapViewImpl map, MTGLSurfaceView surfaceView )
    {
        super( map );
        this.surfaceView = surfaceView;
        // A transparent format lets content behind the view show where the map draws with alpha.
        this.surfaceView.getHolder().setFormat( PixelFormat.TRANSPARENT );
        this.contextFactory = new ContextFactory();
        //Firstly, try OpenGL ES 3.0 context
        this.surfaceView.setEGLContextFactory( this.contextFactory );
        // Asks for ES 3 first. ContextFactory retries with 2 if that context cannot be created.
        this.surfaceView.setEGLContextClientVersion( 3 );
        this.surfaceView.setEGLConfigChooser(new EGLConfigChooser( map.isTranslucentSurface() ));
        this.surfaceView.setRenderer( this );
        //Render only on request
        this.surfaceView.setRenderMode( 0 );
        this.surfaceView.setPreserveEGLContextOnPause( true );
    }

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig eglConfig )
    {
        super.handleSurfaceCreated( gl, eglConfig );
    }

    @Override
    public void onSurfaceChanged( GL10 gl, int width, int height )
    {
        super.handleSurfaceChanged( gl, width, height );
    }

    @Override
    public void onDrawFrame( GL10 gl )
    {
        super.handleDrawFrame( gl );
    }

    @Override
    public void queueEvent( Runnable task )
    {
        synchronized (lock)
        {
            // After destroy, or with no view, the task is silently dropped and never runs.
            if (!destroyed && null != surfaceView)
            {
                surfaceView.queueEvent( task );
            }
        }
    }

    @Override
    public void requestRender()
    {
        if (null != surfaceView)
        {
            surfaceView.requestRender();
        }
    }

    @Override
    public void onResume()
    {
        if (null != surfaceView)
        {
            surfaceView.onResume();
        }
    }

    @Override
    public void onPause()
    {
        if (null != surfaceView)
        {
            surfaceView.onPause();
        }
    }

    @Override
    public void onDestroy()
    {
        // Base teardown runs first, then the view, and only then does the flag close queueEvent.
        super.onDestroy();
        if (null != surfaceView)
        {
            surfaceView.onDestroy();
        }
        synchronized (lock)
        {
            // Set under the lock so queueEvent cannot be between its check and its enqueue while
            // the flag changes.
            this.destroyed = true;
        }
    }

    /**
     * The default context factory class used for creating EGL context
     */
    static class ContextFactory implements MTGLSurfaceView.EGLContextFactory
    {
        /**
         * Desired OpenGL context version
         */
        private double contextVersion = 3.0;
        /**
         * EGL client context version
         */
        private int clientVersionAttribute = 0x3098;

        /**
         * Create OpenGL context
         *
         * @param egl     EGL 1.0 interface
         * @param display EGL display object
         * @param config  EGL config object
         */
        @Override
        public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig config )
        {
            //First, try OpenGL ES 3.0 context
            LogUtil.d( "GLRender::ContextFactory:" + "  creating OpenGL ES " + contextVersion + " context" );
            //Create context attribute list
            int contextAttribList[] = new int[]{ clientVersionAttribute, (int) contextVersion, EGL10.EGL_NONE };
            EGLContext eglContext = null;
            try
            {
                // An exception is logged and treated like a failed create, which leads to the 2.0
                // retry.
                eglContext = egl.eglCreateContext( display, config, EGL10.EGL_NO_CONTEXT, contextAttribList );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                LogUtil.f( "使用 OpenGL 3.0 创建 openGL Context 失败：" + e.getLocalizedMessage() );
            }
            // A null context means the call threw. EGL_NO_CONTEXT is how EGL reports a failed
            // create.
            if (null == eglContext || eglContext == EGL10.EGL_NO_CONTEXT)
            {
                //Failed to use OpenGL ES 3.0 context, try OpenGL ES 2.0 context
                LogUtil.f( "当前使用的 OpenGL 版本是 2.0，当前设备支持的 OpenGL 版本是：" + CommonUtils.getGlEsVersion2() );
                LogUtil.d( "GLRender::ContextFactory:" + "  failed create OpenGL ES " + contextVersion + " context" );
                // Index 1 holds the version value in the key, value, EGL_NONE list. A failure on
                // this retry is returned to the caller as is.
                contextAttribList[1] = 2;
                eglContext = egl.eglCreateContext( display, config, EGL10.EGL_NO_CONTEXT, contextAttribList );
            }
            return eglContext;
        }

        /**
         * Destroy OpenGL context
         *
         * @param egl EGL 1.0 interface
         * @param display EGL display object
         * @param context OpenGL context
         */
        @Override
        public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context )
        {
            // A failed destroy is only logged and is not retried.
            if (!egl.eglDestroyContext( display, context ))
            {
                LogUtil.e( "GLRender::ContextFactory: " + "  DefaultContextFactory display:" + display + " context: " + context );
            }
        }
    }
}
