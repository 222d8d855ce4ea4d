/*
 * Exercises four selector views built from MtSelectorModel instances whose item-click listener
 * appends (type, index) pairs to one shared list. Views that lay out their rows are set as the
 * activity's content and the main looper is idled before their children are counted. Further tests
 * cover the container's footer buttons, items with a null text, and the range seek bar drawn
 * before any items are set.
 */
package com.meituan.android.common.ui.selector;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * The selectors show their models' items and report the choice: a list selector as (column, row),
 * a layered selector's tab row as (0, tab), and the layered container's footer its commit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectorTest {

    /**
     * JUnit creates a new test instance for each test, so this list starts empty in every one.
     */
    private final List<int[]> chosen = new ArrayList<>();

    /**
     * Every model built here reports clicks into chosen, with the selector's type and the item
     * index.
     */
    private MtSelectorModel model(String... items) {
        MtSelectorModel model = new MtSelectorModel();
        model.data = new MtSelectorModel.MtSelectorModelData();
        model.data.items = Arrays.asList(items);
        model.itemClickListener = (type, index) -> chosen.add(new int[]{type, index});
        return model;
    }

    /**
     * Returns the text of a row's first TextView child, or null if it has none; the row must be a
     * ViewGroup or the cast throws.
     */
    private static String text(View view) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void listSelectorShowsItemsAndReportsColumnAndRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtListSelector selector = new MtListSelector(activity);
        selector.setData(Arrays.asList(model("Beijing", "Shanghai"), null, model("A", "B", "C")));
        // Attaching and idling lets the ListViews lay out, so they have child rows to count and
        // click.
        activity.setContentView(selector);
        shadowOf(Looper.getMainLooper()).idle();

        // Three models with one null give two columns: the null is skipped.
        assertEquals(2, selector.getChildCount());
        // The second column shows the third model's items A, B and C.
        ListView second = (ListView) selector.getChildAt(1);
        assertEquals(3, second.getChildCount());
        assertEquals("C", text(second.getChildAt(2)));
        // Clicks row 1, B, of that column.
        second.performItemClick(second.getChildAt(1), 1, 1);
        // the column is the model's index, the skipped null still counted
        assertEquals(2, chosen.get(0)[0]);
        assertEquals(1, chosen.get(0)[1]);
    }

    @Test
    public void layeredSelectorTabsAreTheModelItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtLayeredSelector layered = new MtLayeredSelector(activity);
        // The model's items become the tab labels, and the two views are passed along with them.
        layered.bindData(model("Area", "Sort"), Arrays.<View>asList(new View(activity), new View(activity)));
        // The tab row is the layered selector's first child.
        MtTabSelector tabs = (MtTabSelector) layered.getChildAt(0);

        assertEquals(2, tabs.getChildCount());
        assertEquals("Sort", text(tabs.getChildAt(1)));
        tabs.getChildAt(1).performClick();
        // The tapped tab becomes selected, and the report uses type 0 with the tab index 1.
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(0, chosen.get(0)[0]);
        assertEquals(1, chosen.get(0)[1]);
    }

    @Test
    public void containerFooterCommits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtLayeredSelectorContainer container = new MtLayeredSelectorContainer(activity);
        final List<String> footer = new ArrayList<>();
        container.setOnFooterClickListener(new MtLayeredSelectorContainer.OnFooterClickListener() {
            @Override
            public void onReset() {
                footer.add("reset");
            }

            @Override
            public void onCommit() {
                footer.add("commit");
            }
        });
        container.setData(Arrays.asList(model("1", "2")));

        // A single model is shown as a grid selector in the first child, and the footer with the
        // commit button is the second.
        assertTrue(container.getChildAt(0) instanceof MtGridSelector);
        container.getChildAt(1).findViewById(R.id.commit).performClick();
        // Only onCommit was called; reset was not triggered by the commit button.
        assertEquals(Arrays.asList("commit"), footer);
    }

    @Test
    public void selectorsShowAnItemWithoutText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtGridSelector grid = new MtGridSelector(activity);
        // A null item text still gets its own cell or row, as the counts of 2 below show.
        grid.setData(model("1", null));
        MtListSelector list = new MtListSelector(activity);
        list.setData(Arrays.asList(model("A", null)));
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GridView) grid.getChildAt(0)).getChildCount());
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) list.getChildAt(0)).getChildCount());
    }

    @Test
    public void rangeSeekBarDrawsBeforeItemsAreSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MTRangeSeekBar bar = new MTRangeSeekBar(activity);
        // Width is exactly 500, and a height spec of 0 is the same as an UNSPECIFIED spec of size
        // 0, so the bar picks its own height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
        bar.layout(0, 0, 500, bar.getMeasuredHeight());
        bar.draw(new Canvas(Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888)));
        // The test passes if drawing throws nothing, and with no items set the upper end of the
        // range is 0.
        assertEquals(0, bar.getRange()[1]);
    }
}
