package com.sankuai.android.spawn.recyclerview;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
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
        BaseHeaderRecyclerAdapter<String> adapter;

        @Override
        protected BaseHeaderRecyclerAdapter createAdapter() {
            adapter = new BaseHeaderRecyclerAdapter<String>(getActivity()) {
                @Override
                public RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
                    return new RecyclerView.ViewHolder(new TextView(viewGroup.getContext())) {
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
        protected PageIterator createPageIterator(boolean refresh) {
            return new PageIterator<List<String>>(new PageLoaderTest.Items(), Request.Origin.NET, 2);
        }
    }

    @Test
    public void theListLoadsItsPagesAsItScrollsAndShowsEachItemOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ItemsFragment fragment = new ItemsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PageLoaderTest.idleUntil(() -> fragment.adapter != null && fragment.adapter.getItemCount() >= 6);

        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < fragment.adapter.getItemCount() - fragment.adapter.getFooterCount(); i++) {
            shown.add(fragment.adapter.getItem(i));
        }
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shown);
        assertEquals(1, fragment.adapter.getFooterCount());
    }
}
