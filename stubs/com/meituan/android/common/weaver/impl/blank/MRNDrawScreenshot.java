// Stand-in for the performance SDK's blank-screen screenshot that draws the view into a bitmap.
package com.meituan.android.common.weaver.impl.blank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;

public class MRNDrawScreenshot implements Screenshot {

    @Override
    public void takeScreenshot(Window window, View rootView, ScreenshotDoneListener listener) {
        if (rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
            listener.onScreenshotDone(1, null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(bitmap));
        listener.onScreenshotDone(0, bitmap);
    }

    @Override
    public void destroy() {
    }
}
