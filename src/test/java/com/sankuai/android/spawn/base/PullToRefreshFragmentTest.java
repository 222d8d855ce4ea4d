/*
 * Checks that a PullToRefreshFragment subclass, whose loader always returns a fixed title, loads
 * on its own once added to an activity. The test starts no loader itself. Afterwards the
 * pull-to-refresh view must be visible and the progress view gone.
 */
package com.sankuai.android.spawn.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.sankuai.android.spawn.task.AbstractModelLoader;
import com.sankuai.android.spawn.task.PageLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshFragmentTest {

    /** A detail fragment that loads a deal's title when its activity is created. */
    public static class DealFragment extends PullToRefreshFragment<String> {
        String deal;

        @Override
        protected Loader<String> createLoader(boolean fetchFromNet) {
            // The loader is built on the host activity. fetchFromNet is ignored, and loadData
            // cannot fail.
            return new AbstractModelLoader<String>(getActivity()) {
                @Override
                protected String loadData() {
                    return "noodles";
                }
            };
        }

        @Override
        protected boolean hasContent() {
            // True only once onDataLoaded has stored a title, which is also the condition the test
            // waits on.
            return deal != null;
        }

        @Override
        protected void onDataLoaded(String data, Exception modelException) {
            deal = data;
        }

        @Override
        public void onWitness() {
        }
    }

    @Test
    public void theFragmentLoadsItsDataOnStartAndShowsThePullToRefreshLayer() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DealFragment fragment = new DealFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits on the stored title. The visibility checks below run only after the load has
        // finished.
        PageLoaderTest.idleUntil(() -> fragment.deal != null);

        assertEquals("noodles", fragment.deal);
        assertEquals(View.VISIBLE, fragment.pullToRefreshView.getVisibility());
        // The progress view is looked up by BaseDetailFragment's id inside this fragment's own
        // view.
        assertEquals(View.GONE, fragment.getView().findViewById(BaseDetailFragment.progressViewId).getVisibility());
    }
}
