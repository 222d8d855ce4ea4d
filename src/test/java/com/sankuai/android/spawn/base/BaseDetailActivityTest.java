/*
 * Exercises BaseDetailActivity through DealActivity, a subclass whose loader returns a fixed
 * title, or throws IOException while the static fail flag is set. open sets the flag, builds the
 * activity and polls until onDataLoaded has run. The success test checks that the title sits
 * directly in the pull-to-refresh ScrollView, with the extra view shown and the error view gone.
 * The failure test checks that, with no deal stored, the load-failure toast is the latest one.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.sankuai.android.spawn.task.AbstractModelLoader;
import com.sankuai.android.spawn.task.PageLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseDetailActivityTest {

    /** A detail screen that loads a deal's title (or fails to, when told) and shows it. */
    public static class DealActivity extends BaseDetailActivity<String> {
        /**
         * Static so open can set it before the activity and its loader exist. Each open overwrites
         * the previous value.
         */
        static boolean fail;
        TextView title;
        String deal;
        boolean loaded;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set ahead of super.onCreate, so the base class builds its views under an AppCompat
            // theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            // The first load is started here, after the base class has run its own onCreate.
            startLoading();
        }

        @Override
        protected Loader<String> createLoader(boolean fetchFromNet) {
            return new AbstractModelLoader<String>(this) {
                @Override
                protected String loadData() throws IOException {
                    // fetchFromNet is ignored, so every load fails or succeeds by the flag alone.
                    if (fail) {
                        throw new IOException("offline");
                    }
                    return "noodles";
                }
            };
        }

        @Override
        protected boolean hasContent() {
            // Content exists only once a non-null title has been stored. In the failure case it
            // stays false.
            return deal != null;
        }

        @Override
        protected void onDataLoaded(String data, Exception modelException) {
            // In the failure test this runs with null data, since deal stays null there. loaded is
            // set last, so open stops waiting only after the view has its text.
            deal = data;
            title.setText(data);
            loaded = true;
        }

        @Override
        public View createContentView(ViewGroup root) {
            title = new TextView(this);
            return title;
        }

        @Override
        public void onWitness() {
        }
    }

    /**
     * Polls with PageLoaderTest.idleUntil until loaded is true, rather than assuming the load ends
     * within a set number of looper turns.
     */
    private static DealActivity open(boolean fail) throws InterruptedException {
        DealActivity.fail = fail;
        DealActivity activity = Robolectric.buildActivity(DealActivity.class).setup().get();
        PageLoaderTest.idleUntil(() -> activity.loaded);
        return activity;
    }

    @Test
    public void theScreenLoadsItsDataAndShowsItInThePullToRefreshView() throws Exception {
        DealActivity activity = open(false);

        assertEquals("noodles", activity.title.getText().toString());
        ScrollView scroll = activity.pullToRefreshView.getRefreshableView();
        // The content view returned by createContentView is a direct child of the refreshable
        // ScrollView.
        assertSame(scroll, activity.title.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(BaseDetailActivity.EXTRA_VIEW_ID).getVisibility());
        assertEquals(View.GONE, activity.findViewById(BaseDetailActivity.ERROR_VIEW_ID).getVisibility());
    }

    @Test
    public void aFailedLoadWithNothingShownTellsTheUserInAToast() throws Exception {
        DealActivity activity = open(true);

        assertNull(activity.deal);
        assertEquals(activity.getString(com.sankuai.android.spawn.R.string.loading_fail_try_afterwhile), ShadowToast.getTextOfLatestToast());
    }
}
