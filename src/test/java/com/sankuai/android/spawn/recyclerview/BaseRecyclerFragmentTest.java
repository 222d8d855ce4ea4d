/*
 * Checks that a recycler fragment pages its list through a PageIterator as it is shown and
 * scrolled. ItemsFragment counts the loaders it creates (requests) and the loads that finish
 * (loads). It builds a text-view adapter whose row height a test can set, and serves the five-item
 * list of PageLoaderTest.Items two at a time. Each test attaches the fragment to a Robolectric
 * activity, idles the main looper with PageLoaderTest.idleUntil until a counter or the item count
 * reaches the wanted state, and then reads the adapter's content rows, which exclude its footer.
 */
package com.sankuai.android.spawn.recyclerview;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.model.Request;
import com.sankuai.model.pager.PageIterator;

import com.sankuai.android.spawn.task.PageLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseRecyclerFragmentTest {

    /** A recycler list of the items, two a page. */
    public static class ItemsFragment extends BaseRecyclerFragment<String> {
        /**
         * Set only when createAdapter runs and null before that, so the first test's wait
         * condition checks it before asking for the item count.
         */
        BaseHeaderRecyclerAdapter<String> adapter;
        /**
         * Read each time a view holder is created, so a test must set it before the fragment is
         * added; left at zero, rows take the text view's own height.
         */
        int itemHeight;
        /**
         * Counts finished loads; the second test compares it with requests to know that every
         * loader it created has delivered.
         */
        int loads;
        int requests;

        @Override
        protected BaseHeaderRecyclerAdapter createAdapter() {
            adapter = new BaseHeaderRecyclerAdapter<String>(getActivity()) {
                @Override
                public RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
                    TextView view = new TextView(viewGroup.getContext());
                    // With height zero, the first test sees all pages load without any scrolling;
                    // 1000-pixel rows in the second test make the later pages depend on the
                    // scroll.
                    view.setMinHeight(itemHeight);
                    return new RecyclerView.ViewHolder(view) {
                    };
                }

                @Override
                protected void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                    ((TextView) viewHolder.itemView).setText(getItem(position));
                }
            };
            return adapter;
        }

        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {
            requests++;
            return super.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> datas) {
            loads++;
            super.onLoadFinished(loader, datas);
        }

        @Override
        protected PageIterator createPageIterator(boolean refresh) {
            // Each call makes a fresh Items with page size 2 from the network origin and ignores
            // refresh, so any new iterator starts again at the first slice.
            return new PageIterator<List<String>>(new PageLoaderTest.Items(), Request.Origin.NET, 2);
        }
    }

    @Test
    public void theListLoadsItsPagesAsItScrollsAndShowsEachItemOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ItemsFragment fragment = new ItemsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Six rows are the five items plus one footer; idleUntil gives up after about ten seconds,
        // and then the asserts below fail.
        PageLoaderTest.idleUntil(() -> fragment.adapter != null && fragment.adapter.getItemCount() >= 6);

        List<String> shown = new ArrayList<String>();
        // The loop runs over content rows only: with 6 rows and 1 footer, i goes 0 to 4.
        for (int i = 0; i < fragment.adapter.getItemCount() - fragment.adapter.getFooterCount(); i++) {
            shown.add(fragment.adapter.getItem(i));
        }
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shown);
        assertEquals(1, fragment.adapter.getFooterCount());
    }

    @Test
    public void scrollingToTheEndAsksForEachPageOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ItemsFragment fragment = new ItemsFragment();
        fragment.itemHeight = 1000;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PageLoaderTest.idleUntil(() -> fragment.loads >= 1);

        // Assumes the fragment's root view holds the pull-to-refresh list as its second child; any
        // other layout makes this cast throw.
        RecyclerView list = ((PullToRefreshRecyclerView) ((ViewGroup) fragment.getView()).getChildAt(1)).getRefreshableView();
        // Twenty scrolls of 300 pixels move 6000 pixels, more than five rows of 1000, so the end
        // of the list is reached.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 300);
            // Waiting until every created loader has finished keeps a scroll from starting while a
            // page is still loading, so the request count can be checked exactly.
            PageLoaderTest.idleUntil(() -> fragment.loads == fragment.requests);
        }

        // pages [a, b], [c, d], [e] and the empty one after them
        assertEquals(4, fragment.requests);
        // Five content rows means no page was added twice despite the repeated scrolls.
        assertEquals(5, fragment.adapter.getItemCount() - fragment.adapter.getFooterCount());
    }
}
