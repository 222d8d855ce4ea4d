package com.dianping.voyager.widgets.container;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Pull up to refresh on a list that has no rows yet: the empty list is at its end, so the pull is
 * taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCPullToRefreshRecyclerViewTest {

    @Test
    public void anEmptyListTakesAPullUp() {
        GCPullToRefreshRecyclerView view = new GCPullToRefreshRecyclerView(RuntimeEnvironment.getApplication(),
                GCPullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        assertTrue(view.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300, 0)));
    }
}
