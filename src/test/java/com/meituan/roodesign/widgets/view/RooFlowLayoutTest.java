/*
 * Measures a RooFlowLayout at exactly 100 px wide and lays it out, checking child positions and
 * measured height. The first test wraps the third of three 40-px-wide children to a second row.
 * The second test checks that a wrapped row starts below the tallest child of the row above.
 */
package com.meituan.roodesign.widgets.view;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The flow layout places its children in a row with the item spacing between them and wraps a
 * child that does not fit to a new row, the line spacing below the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RooFlowLayoutTest {

    @Test
    public void aChildThatDoesNotFitWrapsToTheNextRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null attribute set means no XML values; spacing comes only from the setters.
        RooFlowLayout flow = new RooFlowLayout(activity, null);
        flow.setItemSpacing(10);
        flow.setLineSpacing(5);
        View[] items = new View[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new View(activity);
            flow.addView(items[i], new ViewGroup.MarginLayoutParams(40, 10));
        }
        // The width is exact, so 100 px is the row limit; AT_MOST 200 lets the height follow the
        // content.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // Row one holds 40 + 10 + 40 = 90 px; a third child would need 90 + 10 + 40 = 140 > 100,
        // so it wraps, and the height is 10 + 5 + 10 = 25.
        assertEquals(25, flow.getMeasuredHeight());
        assertEquals(0, items[0].getLeft());
        // The second child is placed at 40 + 10 item spacing = 50.
        assertEquals(50, items[1].getLeft());
        assertEquals(0, items[1].getTop());
        assertEquals(0, items[2].getLeft());
        // The wrapped row's top is the row height 10 plus the 5 px line spacing, giving 15.
        assertEquals(15, items[2].getTop());
    }

    @Test
    public void aWrappedRowStartsBelowTheTallestChildOfTheRowAbove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RooFlowLayout flow = new RooFlowLayout(activity, null);
        flow.setItemSpacing(10);
        flow.setLineSpacing(5);
        View tall = new View(activity);
        View shorter = new View(activity);
        View wrapped = new View(activity);
        flow.addView(tall, new ViewGroup.MarginLayoutParams(40, 30));
        flow.addView(shorter, new ViewGroup.MarginLayoutParams(40, 10));
        flow.addView(wrapped, new ViewGroup.MarginLayoutParams(40, 10));
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // The first row is 30 high (its tallest child), so the height is 30 + 5 + 10 = 45.
        assertEquals(45, flow.getMeasuredHeight());
        assertEquals(0, wrapped.getLeft());
        // The top is taken from the 30-px child, not the 10-px one: 30 + 5 = 35.
        assertEquals(35, wrapped.getTop());
    }
}
