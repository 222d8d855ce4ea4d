/*
 * Shows a RooBottomSheetDialog in a real activity with a title, a content view and only a positive
 * listener. It checks that the content is nested inside the dialog's container. A positive click
 * reaches the listener once with BUTTON_POSITIVE and closes the dialog. After showing it again, a
 * negative click closes it without adding a click.
 */
package com.meituan.roodesign.widgets.bottomsheet;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bottom sheet shows its content under the title bar; the positive button hands the click to its
 * listener and then closes the sheet, and a button without a listener only closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RooBottomSheetDialogTest {

    @Test
    public void theChosenButtonReachesItsListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each listener call's `which`, so both the count and the button identity can be
        // checked.
        final List<Integer> clicks = new ArrayList<>();
        RooBottomSheetDialog dialog = new RooBottomSheetDialog(activity);
        TextView item = new TextView(activity);
        dialog.setContentView(item);
        dialog.setTitle("Pick");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicks.add(which);
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());
        // The content view sits one wrapper deep inside `container`, not directly in it.
        assertSame(dialog.container, item.getParent().getParent());

        dialog.getPositiveButton().performClick();
        // Idling the main looper runs any posted work, so the closed state can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());

        dialog.show();
        // No negative listener was set, so the click count must stay at one.
        dialog.getNegativeButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
    }
}
