/*
 * Exercises a round trip between two activities. SnackBarHelper starts a page from a launcher, the
 * page broadcasts a message and finishes, and the launcher must then hold a snack bar text view
 * carrying that message. Robolectric records the started intent instead of launching it, so the
 * page is built from that intent and keeps whatever extras the helper put on it.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A page started through the helper finishes with a message; the page that started it receives it
 * and shows it as a snack bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SnackBarReceiverTest {

    @Test
    public void finishedPageMessageShowsOnLauncher() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SnackBarHelper.startActivityWithReceiver(launcher, new Intent(launcher, Activity.class));
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);

        Activity page = Robolectric.buildActivity(Activity.class, started).setup().get();
        SnackBarHelper.broadcastAndFinish(page, "已保存");
        // Idling the main looper delivers the broadcast and any posted view work before the
        // assertions run.
        ShadowLooper.idleMainLooper();

        assertTrue(page.isFinishing());
        // The text view is looked up in the launcher's decor view, so the message has to appear in
        // the launcher's window, not in the finishing page.
        TextView text = launcher.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertNotNull(text);
        assertEquals("已保存", text.getText().toString());
    }
}
