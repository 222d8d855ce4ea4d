// Stand-in for the performance SDK's blank-screen screenshot: a capture of a window's view, handed to a listener.
package com.meituan.android.common.weaver.impl.blank;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

public interface Screenshot {

    interface ScreenshotDoneListener {
        void onScreenshotDone(int resultCode, Bitmap bitmap);
    }

    void takeScreenshot(Window window, View rootView, ScreenshotDoneListener listener);

    void destroy();

    /** Takes the screenshot; a failure is handed to the listener as a null bitmap. */
    default void capture(Window window, View rootView, ScreenshotDoneListener listener) {
        try {
            takeScreenshot(window, rootView, listener);
        } catch (RuntimeException | OutOfMemoryError e) {
            listener.onScreenshotDone(-1, null);
        }
    }
}
