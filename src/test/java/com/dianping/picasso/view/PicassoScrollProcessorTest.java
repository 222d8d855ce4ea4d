/*
 * A RecyclerView of fifty items is wrapped in a CountingBounceView, and a PicassoScrollProcessor
 * built over it is given a configuration twice. One scrollBy must then raise exactly one
 * onScrollEvent, so the second setConfiguration call must not double the reports per scroll.
 */
package com.dianping.picasso.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.widget.BaseBounceView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Scroll events of a list reach the bounce view once per scroll. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoScrollProcessorTest {

    /**
     * Only onScrollEvent does work, counting calls. The JSON getters return empty values and the
     * refresh and pull callbacks do nothing.
     */
    static class CountingBounceView extends BaseBounceView implements PicassoScrollInterface {
        int scrollEvents;

        CountingBounceView(Context context, View innerView) {
            super(context, innerView);
        }

        @Override public JSONObject getEndDragData() { return new JSONObject(); }
        @Override public JSONObject getOnScrollData() { return new JSONObject(); }
        @Override public JSONObject getScrollEndData() { return new JSONObject(); }
        @Override public JSONArray getVisibleItems() { return new JSONArray(); }
        @Override public void onScrollEvent(float x, float y) { scrollEvents++; }
        @Override public void onRefresh() { }
        @Override public void onPullingDown(int distance) { }
    }

    @Test
    public void configuringTwiceReportsEachScrollOnce() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        // A RecyclerView lays out and scrolls items only once it has a layout manager.
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Fifty items of 100 pixels make 5000 pixels of content in a list 300 pixels high,
                // which leaves room for the 50-pixel scroll.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() { return 50; }
        });
        CountingBounceView bounceView = new CountingBounceView(context, list);
        PicassoScrollProcessor processor = new PicassoScrollProcessor(bounceView, new PicassoModel());
        processor.setConfiguration(new PicassoScrollConfiguration(false));
        processor.setConfiguration(new PicassoScrollConfiguration(false));
        // Measuring and laying out at 100 by 300 gives the list a size and bound items; without
        // this step scrollBy has nothing to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
        // Any events raised while configuring or laying out are cleared, so only the scroll below
        // is counted.
        bounceView.scrollEvents = 0;

        // The 50 pixels move in one step, which is why exactly one event is expected.
        list.scrollBy(0, 50);

        assertEquals(1, bounceView.scrollEvents);
    }
}
