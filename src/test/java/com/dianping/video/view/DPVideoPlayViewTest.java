package com.dianping.video.view;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video play view's repeat range (the A-B loop that seekToRepeatStart plays): a range is taken
 * only when valid and new, so an unchanged range does not seek or restart playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DPVideoPlayViewTest {

    @Test
    public void repeatRangeTakesOnlyValidNewBounds() {
        DPVideoPlayView view = new DPVideoPlayView(RuntimeEnvironment.getApplication());

        assertFalse(view.setRepeatRange(-1, 100));
        assertFalse(view.setRepeatRange(500, 100));
        assertTrue(view.setRepeatRange(100, 500));
        assertFalse(view.setRepeatRange(100, 500));
        assertTrue(view.setRepeatRange(100, 600));
    }
}
