/*
 * Builds both pull-to-refresh header styles directly on the application with the chat
 * pull-to-refresh styled attributes, and walks each one through its state calls. The flip header
 * is checked at every step from pull to reset for its text, the animation on its arrow image and
 * its spinner. The rotate header is checked only for refreshing and reset: its image carries an
 * animation while refreshing and none after reset.
 */
package com.sankuai.xm.imui.common.view.pulltorefresh.internal;

import android.app.Application;
import android.content.res.TypedArray;
import android.view.View;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.view.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The pull-to-refresh header through its states: pull, release, refreshing (flip style: the
 * spinner in place of the arrow; rotate style: the image spins), and back on reset.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingLayoutTest {

    /**
     * Reads the ChatPullToRefresh attribute set from the application theme; each header gets its
     * own fresh array.
     */
    private static TypedArray attrs(Application app) {
        return app.obtainStyledAttributes(R.styleable.ChatPullToRefresh);
    }

    @Test
    public void theHeaderShowsEachState() {
        Application app = RuntimeEnvironment.getApplication();
        LoadingLayout header = new FlipLoadingLayout(app, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL, attrs(app));

        header.pullToRefresh();
        assertEquals("下拉加载更多", header.headerText.getText().toString());
        header.releaseToRefresh();
        assertEquals("松开加载更多", header.headerText.getText().toString());
        // Release starts an animation on the arrow image; refreshing then hides the image as
        // INVISIBLE, keeping its space, and shows the spinner in its place.
        assertNotNull("the arrow flips", header.headerImage.getAnimation());
        header.refreshing();
        assertEquals("正在加载…", header.headerText.getText().toString());
        assertEquals(View.INVISIBLE, header.headerImage.getVisibility());
        assertEquals(View.VISIBLE, header.headerProgress.getVisibility());
        header.reset();
        assertEquals("下拉加载更多", header.headerText.getText().toString());
        assertEquals(View.VISIBLE, header.headerImage.getVisibility());
        assertEquals(View.GONE, header.headerProgress.getVisibility());
        // Reset clears the arrow animation as well as restoring the pull text, the image and the
        // GONE spinner.
        assertNull("the arrow is upright again", header.headerImage.getAnimation());

        header = new RotateLoadingLayout(app, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL, attrs(app));

        header.refreshing();
        assertEquals("正在加载…", header.headerText.getText().toString());
        assertNotNull(header.headerImage.getAnimation());
        // In the rotate style the progress view stays GONE while refreshing, and the animated
        // image is all that shows.
        assertEquals(View.GONE, header.headerProgress.getVisibility());
        header.reset();
        assertNull(header.headerImage.getAnimation());
    }
}
