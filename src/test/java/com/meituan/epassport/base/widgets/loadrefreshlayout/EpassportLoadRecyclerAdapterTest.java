/*
 * Builds a refresh layout around a RecyclerView inside a Robolectric activity, switches it to
 * loading, and reads the text of the list's first child. The two tests differ only in whether the
 * adapter is attached before or after the first layout pass, so the footer must appear in both
 * orders.
 */
package com.meituan.epassport.base.widgets.loadrefreshlayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpassportLoadRecyclerAdapterTest {

    /** The list's own adapter shows the loading footer when more is loading. */
    @Test
    public void loadingFooterShowsItsText() {
        assertEquals("加载更多...", footerTextAfterLoading(true));
    }

    /** An adapter set after the list was laid out still shows the loading footer. */
    @Test
    public void adapterSetAfterFirstLayoutShowsLoadingFooter() {
        assertEquals("加载更多...", footerTextAfterLoading(false));
    }

    /**
     * No items are ever given to the adapter, so the first child is taken to be the footer, and
     * its tv_content text is returned.
     */
    private String footerTextAfterLoading(boolean adapterBeforeLayout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EpassportRecyclerRefreshLayout refreshLayout = new EpassportRecyclerRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        EpassportLoadRecyclerAdapter adapter = new EpassportLoadRecyclerAdapter() {
            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
                // A plain View is enough because item rows are never bound to data here.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }
        };
        if (adapterBeforeLayout) {
            list.setAdapter(adapter);
        }
        refreshLayout.addView(list);
        activity.setContentView(refreshLayout);
        // Draining the main looper runs the posted layout, so the list is laid out before the
        // adapter step and the loading switch below.
        ShadowLooper.idleMainLooper();

        if (!adapterBeforeLayout) {
            // Attaching here, after the layout pass above, is the late case the second test
            // covers.
            list.setAdapter(adapter);
        }
        refreshLayout.setLoading(true);
        // The second idle lets the loading change reach the list and lay out the footer; without
        // it getChildAt(0) could still be null when read.
        ShadowLooper.idleMainLooper();

        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString();
    }
}
