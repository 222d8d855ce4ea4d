/*
 * Owns an offscreen EGL14 setup: a default display, an OpenGL ES 2 context and a pbuffer surface
 * of the given size. The constructor builds all three and throws a RuntimeException on any
 * failure. Callers then bind them to the current thread with makeCurrent, draw, and unbind with
 * releaseCurrent. release tears everything down and resets the fields to the EGL "no" values.
 */
package com.dianping.video.template.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class EGLHelper {

    /**
     * These start as the EGL14 "no" constants and return to them in release, so release can tell
     * whether a display is still live.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private int width;
    private int height;

    /**
     * Android 特有的flag. 根据 egl 文档中的定义, 允许录制接口使用 MediaCodec 操作
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLHelper(int width, int height) {
        this.width = width;
        this.height = height;
        initEgl();
    }

    /**
     * Reads and clears the thread's last EGL error. Any code other than EGL_SUCCESS becomes an
     * exception whose message carries the tag, the surface size and the hex error code.
     */
    private void checkError(String tag) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            String errorMsg = tag + "error : surface size = " + width + " - " + height + ": EGL error: 0x" + Integer.toHexString(error);
            throw new RuntimeException(errorMsg);
        }
    }

    private void initEgl() {
        //获取一个EGL display類
        //默认display
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Asks for 8-bit red, green and blue channels, an ES 2 renderable config, and the
        // recordable flag, terminated by EGL_NONE.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                //渲染类型
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                //Recordable
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one matching config is requested, and configs[0] is used for both the context and
        // the surface below.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        int[] contextAttribList = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };

        // EGL_NO_CONTEXT as the share argument means the new context shares no objects with
        // another context; version 2 matches the ES2 bit chosen in the config.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribList, 0);
        checkError("eglCreateContext");
        if (context == null) {
            throw new RuntimeException("null context");
        }

        int[] surfaceAttribList = new int[]{
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                //设置width、height属性
                EGL14.EGL_NONE
        };
        // A pbuffer is an offscreen surface of exactly width x height; no window or encoder
        // surface is attached.
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribList, 0);
        checkError("eglCreatePbufferSurface");
        if (surface == null) {
            throw new RuntimeException("surface was null");
        }
    }

    /**
     * 绑定EGL Context 和 Surface 到显示和读取。
     */
    public void makeCurrent() {
        // Binds the same surface for drawing and reading on the calling thread. GL calls made on
        // that thread before this one have no context to act on.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * 终止当前的EGL绘制动作
     */
    public void releaseCurrent() {
        if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }


    /**
     * 清除所有接口和当前EGL Surface和context.
     */
    public void release() {
        // The teardown runs only while a display is held. It unbinds first so the surface and
        // context can be destroyed, and only then terminates the display.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Returns EGL's own success flag instead of throwing, unlike the other methods.
     */
    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, surface);
    }
}
