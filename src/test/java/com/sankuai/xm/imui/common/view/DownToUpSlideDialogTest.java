/*
 * Checks the bottom slide dialog on a plain Robolectric activity. Items set before show become
 * rows in the dialog's container, and a cancel row follows them. A click listener receives the
 * index of the tapped item. The first test taps an item and then cancel, using one click list for
 * both, so it can show that cancel adds nothing to it; the second test shows that empty item
 * strings get no row.
 */
package com.sankuai.xm.imui.common.view;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The kit's bottom slide dialog: a row per item and the cancel row; a tap on an item tells its
 * index and closes the dialog, and cancel closes it without telling.
 */
@RunWith(RobolectricTestRunner.class)
public class DownToUpSlideDialogTest {

    @Test
    public void anItemTellsItsIndexAndCancelJustCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        DownToUpSlideDialog dialog = new DownToUpSlideDialog(activity);
        dialog.setItems("保存图片", "转发");
        dialog.setOnMenuItemClickListener(clicks::add);
        dialog.show();
        // Two items give three children: one row per item, then the cancel row as the last child,
        // so the cancel view sits at index 2.
        assertEquals(3, dialog.container.getChildCount());
        TextView cancel = (TextView) dialog.container.getChildAt(2);
        assertEquals("取消", cancel.getText().toString());

        ((ViewGroup) dialog.container.getChildAt(1)).getChildAt(0).performClick();
        // The second item row, reached through its wrapping group, reports index 1 exactly once,
        // and that tap also closes the dialog.
        assertEquals(1, clicks.size());
        assertEquals(1, (int) clicks.get(0));
        assertFalse(dialog.isShowing());

        // The cancel view fetched before the first tap is used again after the second show; the
        // click list staying at one entry shows that cancel reports no index.
        dialog.show();
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicks.size());
    }

    @Test
    @Config(application = Application.class)
    public void emptyItemsGetNoRowAndTheDialogStillShows() {
        DownToUpSlideDialog dialog = new DownToUpSlideDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setItems("", "", "转发");
        dialog.show();
        // Of three items only the non-empty one gets a row, so there are two children, that row
        // and cancel, and the dialog still shows.
        assertEquals(2, dialog.container.getChildCount());
        assertTrue(dialog.isShowing());
    }
}
