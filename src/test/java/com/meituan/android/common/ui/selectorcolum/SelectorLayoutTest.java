/*
 * Fills a SelectorLayout with a three-level area tree and checks that the second and third columns
 * show the children of the first area and of its first child. It also checks how each click is
 * reported to the ColumnSelectorListener as the area and its index in each column.
 */
package com.meituan.android.common.ui.selectorcolum;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.selectorcolum.model.AreasInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The column selector shows the first area's children and the first child's children in the next
 * columns, and reports a chosen area with its indexes in each column (-1 for a column not used).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectorLayoutTest {

    /**
     * A leaf gets null children rather than an empty list.
     */
    private static AreasInfo area(String name, AreasInfo... children) {
        AreasInfo info = new AreasInfo();
        info.name = name;
        info.children = children.length == 0 ? null : Arrays.asList(children);
        return info;
    }

    @Test
    public void columnsCascadeAndReportTheChosenArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectorLayout layout = new SelectorLayout(activity);
        final List<Object[]> chosen = new ArrayList<>();
        // Tree: City holds East and West, and East holds Market and Harbour, so the first area's
        // first child, East, has children to fill the third column.
        layout.setData(Arrays.asList(area("City", area("East", area("Market"), area("Harbour")), area("West"))),
                new ColumnSelectorListener() {
                    @Override
                    public void onAreaSelected(AreasInfo areasInfo, int first, int second, int third) {
                        chosen.add(new Object[]{areasInfo.name, first, second, third});
                    }
                }, new ShowAlphabetListener() {
                    @Override
                    public void showAlphabet(String[] names) {
                    }
                }, 100, 120, 140);

        ListView second = (ListView) layout.findViewById(R.id.second_column);
        ListView third = (ListView) layout.findViewById(R.id.third_column);
        // The third column is shown because East has children.
        assertEquals(View.VISIBLE, third.getVisibility());
        assertEquals(2, second.getAdapter().getCount());
        assertEquals(2, third.getAdapter().getCount());

        // Harbour is row 1 of the third column, so it is reported as (0, 0, 1).
        third.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Harbour", 0, 0, 1), Arrays.asList(chosen.get(0)));
        second.performItemClick(null, 1, 1);
        // West has no children, so the third index is -1.
        assertEquals(Arrays.asList("West", 0, 1, -1), Arrays.asList(chosen.get(1)));
    }
}
