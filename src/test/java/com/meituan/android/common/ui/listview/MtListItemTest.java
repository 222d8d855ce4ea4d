/*
 * Exercises MtListItem in three ways: built from an attribute set, produced by a BaseMtListAdapter
 * over rows of mixed styles, and clicked with and without a radio-button extension attached. Each
 * item reads its style and texts from attributes or from the adapter's bindItemView. The
 * extension, once set, hides the right arrow and keeps clicks from the item's own listener until
 * it is detached.
 */
package com.meituan.android.common.ui.listview;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.listview.extension.MtListItemRadioButtonExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Common list items: one declared in a layout takes its style, texts and arrow from its
 * attributes; the list adapter gives each row an item of its data's style and reuses a row of
 * the same style; a click reaches the item's listener, unless a radio-button extension takes it over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtListItemTest {

    /**
     * Minimal adapter data: the style decides which kind of item the adapter builds, and the title
     * is copied into the item by bindItemView.
     */
    private static class Row implements MtListItemDataInterface {
        final MtListItem.Style style;
        final String title;

        Row(MtListItem.Style style, String title) {
            this.style = style;
            this.title = title;
        }

        @Override
        public MtListItem.Style getStyle() {
            return style;
        }
    }

    @Test
    public void itemFromAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects item style value 3 to read as Style.ADDRESS, the main title to become
        // the item's text, the description its hint, and the arrow to be hidden.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemStyle, "3")
                .addAttribute(R.attr.itemMainTitle, "Home")
                .addAttribute(R.attr.itemDescription, "No. 1 Road")
                .addAttribute(R.attr.showRightArrow, "false")
                .build();
        MtListItem item = new MtListItem(activity, attrs);

        assertEquals(MtListItem.Style.ADDRESS, item.getStyle());
        assertEquals("Home", item.getText());
        assertEquals("No. 1 Road", item.getHint());
        assertFalse(item.isRightArrowVisible());
    }

    @Test
    public void adapterRowsTakeTheirDataStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseMtListAdapter<Row> adapter = new BaseMtListAdapter<Row>(activity, Arrays.asList(
                new Row(MtListItem.Style.TWOLINE, "first"), new Row(MtListItem.Style.SHOWMORE, "more"))) {
            @Override
            public void bindItemView(Row data, MtListItem item) {
                item.setText(data.title);
            }
        };
        ListView parent = new ListView(activity);

        // With no convertView the adapter creates a new item in the row's style and binds the data
        // into it.
        MtListItem first = (MtListItem) adapter.getView(0, null, parent);
        assertEquals(MtListItem.Style.TWOLINE, first.getStyle());
        assertEquals("first", first.getText());
        // Offering the TWOLINE item as the row to reuse for a SHOWMORE row still yields an item of
        // SHOWMORE style.
        MtListItem more = (MtListItem) adapter.getView(1, first, parent);
        assertEquals(MtListItem.Style.SHOWMORE, more.getStyle());
        // A row of the same style is reused: the very same item comes back.
        assertSame(first, adapter.getView(0, first, parent));
    }

    @Test
    public void clickReachesListenerUnlessRadioExtensionTakesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtListItem item = new MtListItem(activity, MtListItem.Style.ONELINE);
        // A one-element array serves as a counter that the anonymous listener can change, since
        // captured locals must be effectively final.
        final int[] clicks = {0};
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        // Without an extension, the click reaches the listener once.
        item.performClick();
        assertEquals(1, clicks[0]);
        MtListItemRadioButtonExtension radio = new MtListItemRadioButtonExtension();
        item.setExtension(radio);

        // Attaching the extension hides the right arrow.
        assertFalse(item.isRightArrowVisible());
        item.performClick();
        assertTrue(radio.isChecked());
        // in the default mode the extension keeps the click to itself
        assertEquals(1, clicks[0]);
        item.detachExtension();
        // Detaching the extension brings the arrow back.
        assertTrue(item.isRightArrowVisible());
    }
}
