/*
 * A PicassoTextView with 40-size black text is laid out at 300 by 100 and drawn into a fresh ARGB
 * bitmap. Before drawing, its clipper gets params of width 1, height 1 and corner radius 1. The
 * loop then counts pixels with any alpha, and the count must be zero.
 */
package com.dianping.picasso.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dianping.picasso.model.params.PicassoModelParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A text view drawn through its clipper shows its text only inside the clip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoTextViewTest {

    @Test
    public void textOutsideTheClipIsNotDrawn() {
        PicassoTextView view = new PicassoTextView(RuntimeEnvironment.getApplication());
        view.setText("WWWW");
        view.setTextSize(40);
        view.setTextColor(Color.BLACK);
        PicassoModelParams params = new PicassoModelParams();
        params.width = 1;
        params.height = 1;
        params.cornerRadius = 1;
        // The params reach the clipper before measure and draw, so this single draw is made under
        // the clip.
        view.getClipper().setViewParam(view, params);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        int drawn = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                // A freshly created ARGB bitmap is fully transparent, so any non-zero alpha means
                // something was painted there.
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    drawn++;
                }
            }
        }
        assertEquals(0, drawn);
    }
}
