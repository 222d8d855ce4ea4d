/*
 * Builds a 60-row list around LinearLayoutManagerWithSmoothOffset and checks that
 * scrollToPositionOffset puts a row's top the given number of pixels below the list's top. It does
 * this both for a jump (false) and for a smooth scroll (true). list() supplies the adapter and a
 * fixed size. settle() advances the main looper and lays the view out again so posted scroll steps
 * can run. The test settles once before scrolling and again after each scrollToPositionOffset
 * call, before it reads any row's position.
 */
package com.dianping.agentsdk.sectionrecycler.layoutmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Shield's list layout: a row scrolled to a given offset from the list's top, at once or smoothly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinearLayoutManagerWithSmoothOffsetTest {

    /**
     * Every row is 100 px high in an 800 px tall list, so 60 rows give 6000 px of content with
     * about eight rows on screen at once. Rows 20, 40 and 5 each need a scroll to reach their
     * offset.
     */
    private static RecyclerView list(Activity activity, LinearLayoutManagerWithSmoothOffset layout) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 60;
            }
        });
        // The fixed 400x800 size matches the exact measure specs that settle() uses.
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(400, 800));
        return recyclerView;
    }

    /**
     * Runs 200 steps of 16 ms, 3.2 s of looper time in all, which gives a smooth scroll time to
     * finish. Each step measures and lays out at exactly 400x800 because the test drives layout
     * itself.
     */
    private static void settle(RecyclerView recyclerView) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            recyclerView.layout(0, 0, 400, 800);
        }
    }

    @Test
    public void aRowIsScrolledToTheOffsetAtOnceOrSmoothly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayoutManagerWithSmoothOffset layout = new LinearLayoutManagerWithSmoothOffset(activity);
        RecyclerView recyclerView = list(activity, layout);
        // The first settle lays the list out before any scroll is asked for.
        settle(recyclerView);

        layout.scrollToPositionOffset(20, 30, false);
        settle(recyclerView);
        // findViewByPosition gives null for a row that is not laid out, so the null check guards
        // the getTop call below.
        assertNotNull(layout.findViewByPosition(20));
        assertEquals(30, layout.findViewByPosition(20).getTop());

        layout.scrollToPositionOffset(40, 50, true);
        settle(recyclerView);
        assertNotNull(layout.findViewByPosition(40));
        assertEquals(50, layout.findViewByPosition(40).getTop());

        // and back up, to a row above
        layout.scrollToPositionOffset(5, 0, true);
        settle(recyclerView);
        assertEquals(0, layout.findViewByPosition(5).getTop());
    }
}
