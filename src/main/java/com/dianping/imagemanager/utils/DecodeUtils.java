/*
 * Finds the largest texture size the device's EGL configurations report and gives it to a caller's
 * callback, caching it in a static field and in the storage center under "maxTextureSize".
 * queryMaxTextureSize first tries the in-memory value, then the stored one. Only when both are
 * missing does it start a worker thread that queries EGL, calls the callback from that thread and
 * then stores the result. The callback therefore runs on the caller's thread when a cached value
 * exists, and on the worker thread otherwise.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.sankuai.android.jarvis.Jarvis;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class DecodeUtils {

    public static void queryMaxTextureSize(MaxTextureSizeCallback callback) {
        // A stored value of -1 means nothing was saved yet. Any other stored value, including 0,
        // is copied in, and a non-positive one still leads to a fresh query below.
        if (maxTextureSize <= 0) {
            final int maxTextureSizeFromSP = DPImageEnvironment.getInstance().getStorageCenter().getInteger("maxTextureSize", -1);
            if (maxTextureSizeFromSP != -1) {
                maxTextureSize = maxTextureSizeFromSP;
            }
        }

        if (maxTextureSize > 0) {
            callback.onMaxTextureSize(maxTextureSize);
            return;
        }

        // The size is checked again under the class lock, because another thread may have filled
        // it in after the unlocked check above.
        synchronized (DecodeUtils.class) {
            if (maxTextureSize > 0) {
                callback.onMaxTextureSize(maxTextureSize);
                return;
            }

            synchronized (DecodeUtils.class) {
                Thread thread = Jarvis.newThread("dpimage-decodeutils", new Runnable() {
                    @Override
                    public void run() {
                        final long startTime = System.currentTimeMillis();
                        try {
                            EGL10 egl10 = (EGL10) EGLContext.getEGL();
                            EGLDisplay eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                            int[] version = new int[2];
                            egl10.eglInitialize(eglDisplay, version);
                            int[] totalConfigurations = new int[1];
                            // This first eglGetConfigs call passes a null array only to learn how
                            // many configurations exist, which sizes the array for the second
                            // call.
                            egl10.eglGetConfigs(eglDisplay, null, 0, totalConfigurations);
                            EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
                            egl10.eglGetConfigs(eglDisplay, configurationsList, totalConfigurations[0], totalConfigurations);
                            int[] textureSize = new int[1];
                            int maximumTextureSize = 0;

                            for (int i = 0; i < totalConfigurations[0]; i++) {
                                // The largest EGL_MAX_PBUFFER_WIDTH over all configurations is
                                // taken as the texture size.
                                egl10.eglGetConfigAttrib(eglDisplay, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                                if (maximumTextureSize < textureSize[0]) {
                                    maximumTextureSize = textureSize[0];
                                }
                            }

                            egl10.eglTerminate(eglDisplay);
                            textureSizeQuerySucceeded = true;
                            // The result is never below 2048: a reported maximum of 0 gives 2048,
                            // and one of 8192 gives 8192. If EGL throws, 4096 is used instead and
                            // the success flag is cleared.
                            maxTextureSize = Math.max(maximumTextureSize, 2048);
                        } catch (Exception e) {
                            textureSizeQuerySucceeded = false;
                            maxTextureSize = 4096;
                            e.printStackTrace();
                        }

                        textureSizeQueryDurationMs = System.currentTimeMillis() - startTime;
                        callback.onMaxTextureSize(maxTextureSize);

                        DPImageEnvironment.getInstance().getStorageCenter().setInteger("maxTextureSize", maxTextureSize);
                    }
                });
                thread.start();
            }
        }
    }

    public interface MaxTextureSizeCallback {

        void onMaxTextureSize(int maxTextureSize);
    }

    /**
     * Zero until a value is loaded or queried. It is volatile so that the worker thread's write is
     * seen by later unlocked reads.
     */
    static volatile int maxTextureSize;
    static boolean textureSizeQuerySucceeded;
    static long textureSizeQueryDurationMs;
}
