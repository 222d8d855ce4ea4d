/*
 * Checks that DebugUtils.showError opens an alert dialog only when the application's
 * FLAG_DEBUGGABLE bit is set. It makes the same call on a Robolectric activity twice, first with
 * the bit cleared and then with it set. For the whole test, PicassoEnvironment.globalContext
 * points at that activity's application.
 */
package com.dianping.picassocontroller.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A module's error shows as a dialog over its screen in a debuggable build only.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugUtilsTest {

    @Test
    public void errorDialogOnlyInDebuggableBuilds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context previous = PicassoEnvironment.globalContext;
        // The global context is swapped for this test only. The finally block puts the earlier
        // value back even when an assertion fails, so later tests see it unchanged.
        PicassoEnvironment.globalContext = activity.getApplicationContext();
        try {
            // The bit is cleared first so the null check sees no dialog at all. ShadowAlertDialog
            // reports only the latest dialog, so clearing before setting keeps the two checks
            // apart.
            activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            DebugUtils.showError(new PCSHostWrapper(activity, "shop"), "boom");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            DebugUtils.showError(new PCSHostWrapper(activity, "shop"), "boom");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The expected title joins the fixed text and the module name given to the wrapper:
            // "shop" gives "Error:shop".
            assertEquals("Error:shop", shadowOf(dialog).getTitle().toString());
            assertEquals("boom", shadowOf(dialog).getMessage().toString());
        } finally {
            PicassoEnvironment.globalContext = previous;
        }
    }
}
