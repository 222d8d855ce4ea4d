// Stand-in for the performance SDK's blank-screen screenshot that copies the view's area of the window (PixelCopy).
package com.meituan.android.common.weaver.impl.blank;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

public class MRNPixelCopyScreenshot implements Screenshot {

    @Override
    public void takeScreenshot(Window window, View rootView, final ScreenshotDoneListener listener) {
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
        final Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(window, rect, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                listener.onScreenshotDone(copyResult, copyResult == PixelCopy.SUCCESS ? bitmap : null);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void destroy() {
    }
}
