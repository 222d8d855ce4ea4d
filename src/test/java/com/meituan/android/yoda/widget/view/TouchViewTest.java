/*
 * Checks that TouchView.onTouchEvent returns false for an ACTION_DOWN that arrives after
 * release(), and that the call completes without throwing.
 */
package com.meituan.android.yoda.widget.view;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchViewTest {

    /** A touch that arrives after the page released the view is not taken, and nothing breaks. */
    @Test
    public void touchAfterReleaseIsIgnored() {
        TouchView view = new TouchView(RuntimeEnvironment.getApplication());
        view.release();

        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at (10, 10) with no meta state, so this is the
        // first event of a fresh gesture.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0);

        // A false return means the view did not take the gesture.
        assertFalse(view.onTouchEvent(down));
    }
}
