/*
 * Checks the depth reports of DepthTrackPagedItemListFragment using TracedFragment. TracedFragment
 * pages the test items through a DepthTracePageInterator over TracedItems, whose trace id is
 * always t1. It also counts finished pages and keeps every reported map. Loading starts in
 * onActivityCreated, and the tests wait on the load count before hiding the fragment and reading
 * the reports. At two a page, the first test expects one report, {t1=1}, after two hide signals.
 * At ten a page, the second test retries and expects two reports, the second {t1=4}.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.task.PageLoaderTest;
import com.sankuai.model.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DepthTrackPagedItemListFragmentTest {

    /** The items, each page answered with the server's trace id. */
    public static class TracedItems extends PageLoaderTest.Items implements TraceIdAwearRequest {
        @Override
        public String getTraceId() {
            // A fixed id, so the depth of every page is keyed under the same entry.
            return "t1";
        }
    }

    /** A depth-tracking list of the items, two a page, its reports kept. */
    public static class TracedFragment extends DepthTrackPagedItemListFragment<List<String>, String> {
        final List<HashMap<String, Integer>> reports = new ArrayList<HashMap<String, Integer>>();
        /**
         * Page size given to each new iterator. The second test raises it to 10 before the
         * fragment is added, so the first load already uses it.
         */
        int perPage = 2;
        int loads;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts here, once the activity exists, with this fragment as the loader
            // callbacks.
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }

        @Override
        protected BaseListAdapter<String> createAdapter() {
            return PagedItemListFragmentTest.textAdapter(getActivity());
        }

        @Override
        protected DepthTracePageInterator<List<String>> createTraceIterator(boolean fetchFromServer) {
            // fetchFromServer is ignored. Each call makes a fresh iterator over new TracedItems,
            // with the NET origin and the current perPage.
            return new DepthTracePageInterator<List<String>>(new TracedItems(), Request.Origin.NET, perPage);
        }

        @Override
        protected List<String> parseItems(List<String> result) {
            return result;
        }

        @Override
        protected void onPageLoaded(PageLoader<List<String>> loader, List<String> result, Exception exception) {
            // Counted before super, so every finished page, failed or not, raises the count the
            // tests wait on.
            loads++;
            super.onPageLoaded(loader, result, exception);
        }

        @Override
        public void reportDepth(HashMap<String, Integer> depth) {
            // Keeps each map as given. The tests read both the number of reports and their
            // contents.
            reports.add(depth);
        }
    }

    @Test
    public void hidingTheListReportsTheDeepestPositionOfEachTraceOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TracedFragment fragment = new TracedFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Three loads because five items at two a page make pages of 2, 2 and 1. The equality
        // check after the wait rules out a fourth.
        PageLoaderTest.idleUntil(() -> fragment.loads >= 3);
        assertEquals(3, fragment.loads);

        fragment.onHiddenChanged(true);
        // Both hide signals are sent, yet a single report is expected, so the second signal must
        // add none for the same trace.
        fragment.setUserVisibleHint(false);

        // pages [a, b], [c, d], [e]: each item's position within its page; the deepest is 1
        assertEquals(1, fragment.reports.size());
        assertEquals(Collections.singletonMap("t1", 1), fragment.reports.get(0));
    }

    @Test
    public void aReloadedOnePageListReportsItsDepthAgain() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TracedFragment fragment = new TracedFragment();
        fragment.perPage = 10;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PageLoaderTest.idleUntil(() -> fragment.loads >= 1);

        // With ten a page, all five items fit on one page, so the reload from onRetry is the
        // second load.
        fragment.onRetry();
        PageLoaderTest.idleUntil(() -> fragment.loads >= 2);
        // Two reports follow this one hide signal, so one of them is made without hiding, around
        // the reload.
        fragment.onHiddenChanged(true);

        // one page [a, b, c, d, e], loaded again: the deepest is 4 both times
        assertEquals(2, fragment.reports.size());
        assertEquals(Collections.singletonMap("t1", 4), fragment.reports.get(1));
    }
}
