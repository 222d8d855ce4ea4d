/*
 * Adapts the blank-screen screenshot interface to WhiteScreenUtil: each capture renders the root
 * view into a bitmap, either through the view's drawing cache or by drawing onto a new canvas,
 * shrinks it by the configured scale, and hands it to the listener right away.
 */
package com.meituan.android.mrn.whitescreen.screenshot;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.meituan.android.common.weaver.impl.blank.Screenshot;

public class MSCScreenshot implements Screenshot {

    private static final int STATUS_SUCCESS = 0;
    private final boolean useDrawingCache;
    private float scale;

    public MSCScreenshot(boolean useCache, float scale) {
        this.useDrawingCache = useCache;
        this.scale = scale;
    }

    @Override
    public void takeScreenshot(@NonNull Window window, @NonNull View rootView, @NonNull ScreenshotDoneListener listener) {
        // Passing false skips the TextureView search, so the whole root view is rendered.
        Bitmap bitmap = useDrawingCache ? WhiteScreenUtil.getDrawingCacheBitmap(rootView, false, scale) : WhiteScreenUtil.drawViewBitmap(rootView, false, scale);
        // A null bitmap, from an OutOfMemoryError, still reaches the listener with STATUS_SUCCESS.
        listener.onScreenshotDone(STATUS_SUCCESS, bitmap);
    }

    @Override
    public void destroy() {

    }
}
