/*
 * Draws a WatermarkDrawable with the text "store" into a 4×4 bitmap. The test passes only if draw
 * returns within the 10-second timeout, which turns a draw that never finishes on bounds this
 * small into a failure.
 */
package com.meituan.msi.api.image.watermark;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.meituan.msi.ApiPortalGlobalEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatermarkDrawableTest {

    @Test(timeout = 10000)
    public void drawOnTinyBoundsReturns() {
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        WatermarkDrawable drawable = new WatermarkDrawable(new WaterMarkConfig.Builder().setText("store").build());
        // The bounds match the 4×4 bitmap below, leaving almost no room for the text.
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
