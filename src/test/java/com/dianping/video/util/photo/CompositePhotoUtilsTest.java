/*
 * Runs cropping and sticker compositing on solid-color bitmaps in native graphics mode. The sizes
 * and sample pixels show where the crop and sticker land, how an out-of-range crop is treated, and
 * how a 90-degree turn swaps the crop's sides.
 */
package com.dianping.video.util.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompositePhotoUtilsTest {

    /**
     * An ARGB_8888 bitmap of one color, so any pixel that differs shows where something was drawn.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void cropsThenPutsTheStickerOnTheCroppedFrame() {
        // 200x100 white, cropped from x 50 to a 100x100 square in the middle.
        Bitmap photo = solid(200, 100, Color.WHITE);
        CompositePhotoCropModel crop = new CompositePhotoCropModel();
        crop.x = 50;
        crop.y = 0;
        crop.width = 100;
        crop.height = 100;
        CompositeStickerModel sticker = new CompositeStickerModel();
        // The 10x10 source is scaled by the 0.5 width ratio to 50 px of the 100 px crop.
        sticker.stickerBitmap = solid(10, 10, Color.RED);
        sticker.stickerSizeRatioWidth = 0.5;
        sticker.stickerLeftMargin = 0.5;
        sticker.stickerTopMargin = 0.5;

        Bitmap result = CompositePhotoUtils.compositePhoto(photo, RuntimeEnvironment.getApplication(), crop,
                null, Collections.singletonList(sticker));

        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        // The sticker is half the cropped width wide, from its middle: 50..100 on both axes.
        assertEquals(Color.WHITE, result.getPixel(40, 40));
        assertEquals(Color.RED, result.getPixel(75, 75));
    }

    @Test
    public void aCropPastTheEdgeKeepsThePhotoWhole() {
        Bitmap photo = solid(100, 100, Color.WHITE);
        CompositePhotoCropModel crop = new CompositePhotoCropModel();
        crop.x = 60;
        crop.width = 50;
        crop.height = 10;
        // assertSame requires the very same bitmap instance back, not a copy.
        assertSame(photo, CompositePhotoUtils.cropBitmap(photo, crop));
    }

    @Test
    public void aQuarterTurnSwapsTheCropsSides() {
        CompositePhotoCropModel crop = new CompositePhotoCropModel();
        crop.width = 40;
        crop.height = 20;
        // A 90-degree turn makes the 40x20 crop come out 20 wide and 40 high.
        crop.degree = 90;
        Bitmap result = CompositePhotoUtils.cropBitmap(solid(100, 100, Color.WHITE), crop);
        assertEquals(20, result.getWidth());
        assertEquals(40, result.getHeight());
    }
}
