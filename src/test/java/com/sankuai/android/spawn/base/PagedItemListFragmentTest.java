/*
 * Tests PagedItemListFragment with ItemsFragment, which pages the test items two at a time, shows
 * each as a TextView through textAdapter and counts every finished page. show adds the fragment,
 * with the items optionally set to fail, and waits for three loads, or one when failing. The
 * success test checks that all five items appear once and in order, the loading footer is gone and
 * the list is visible. The failure test checks that the error view shows instead of the empty
 * view, and that its button loads again from the first item.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagedItemListFragmentTest {

    /** A list screen of the items, two a page, its first page loaded when the screen starts. */
    public static class ItemsFragment extends PagedItemListFragment<List<String>, String> {
        /**
         * One set of items per fragment, so a test can flip fail before adding the fragment or
         * before retrying.
         */
        final PageLoaderTest.Items items = new PageLoaderTest.Items();
        int loads;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The first page is requested here under LOADER_ID, with this fragment as callbacks.
            // This method asks for no later pages.
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }

        @Override
        protected BaseListAdapter<String> createAdapter() {
            return textAdapter(getActivity());
        }

        @Override
        protected PageIterator<List<String>> createPageIterator(boolean refresh) {
            // refresh is ignored. Each call builds a new iterator over the same items, with a page
            // size of 2, starting from the beginning.
            return new PageIterator<List<String>>(items, Request.Origin.NET, 2);
        }

        @Override
        protected List<String> parseItems(List<String> result) {
            return result;
        }

        @Override
        protected void onPageLoaded(com.sankuai.android.spawn.task.PageLoader<List<String>> loader, List<String> result, Exception exception) {
            // Counted before super and for failed pages too, so show can wait for a single load
            // when fail is set.
            loads++;
            super.onPageLoaded(loader, result, exception);
        }
    }

    /** The adapter of the list screens here: a text view an item. */
    static BaseListAdapter<String> textAdapter(Context context) {
        // Builds a new TextView holding the item's text on every call and ignores convertView.
        return new BaseListAdapter<String>(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText(getItem(position));
                return view;
            }
        };
    }

    private static ItemsFragment show(boolean fail) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ItemsFragment fragment = new ItemsFragment();
        fragment.items.fail = fail;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Five items at two a page need three loads (2, 2, 1). A failing first page stops the wait
        // after one.
        PageLoaderTest.idleUntil(() -> fragment.loads >= (fail ? 1 : 3));
        return fragment;
    }

    @Test
    public void theListLoadsPageAfterPageAsItsEndComesIntoViewAndShowsEachItemOnce() throws Exception {
        ItemsFragment fragment = show(false);

        assertEquals(3, fragment.loads);
        // Copies the adapter's items into a plain list, in adapter order, for the comparison.
        List<String> shown = new ArrayList<String>(((BaseListAdapter<String>) fragment.getListAdapter()).getItems());
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shown);
        // the last page was short: the loading row is gone
        assertEquals(0, fragment.getListView().getFooterViewsCount());
        assertEquals(View.VISIBLE, fragment.getListView().getVisibility());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorViewAndItsButtonLoadsAgain() throws Exception {
        ItemsFragment fragment = show(true);

        assertEquals(1, fragment.loads);
        assertEquals(View.VISIBLE, fragment.getErrorView().getVisibility());
        assertEquals(View.GONE, fragment.getEmptyInfoView().getVisibility());

        fragment.items.fail = false;
        ViewGroup errorView = (ViewGroup) fragment.getErrorView();
        // Child 1 of the error view is pressed as its retry button, so this depends on the error
        // layout's child order.
        errorView.getChildAt(1).performClick();
        // Waits for at least one more load. Paging may carry on, so only the first item is
        // checked.
        PageLoaderTest.idleUntil(() -> fragment.loads >= 2);
        assertTrue(fragment.loads >= 2);
        assertEquals("a", fragment.getListAdapter().getItem(0));
    }
}
