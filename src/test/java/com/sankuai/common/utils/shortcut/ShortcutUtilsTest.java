/*
 * Checks ShortcutUtils pinning against Robolectric's shortcut service. shortcut returns a builder
 * that is already complete: id, labels, the icon both as a resource and as an Icon, and one view
 * intent set through both setIntents and setIntent. One test pins the built shortcut and looks it
 * up; the other removes a single field from the builder to show that the request is refused.
 */
package com.sankuai.common.utils.shortcut;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pinning a home-screen shortcut (the MSI addPinShortcut API's way): pinned once, it is found by
 * its id; an incomplete shortcut is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutUtilsTest {

    private static ShortcutInfoCompat.Builder shortcut(Application app, String id) {
        // The same intent goes into both the array and the single-intent setter, so a test can
        // null out one of them and keep the other.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("shuguopai://app/splash"));
        return new ShortcutInfoCompat.Builder()
                .setId(id)
                .setShortLabel("Orders")
                .setTitle("Orders")
                .setIconResId(android.R.drawable.sym_def_app_icon)
                .setIcon(Icon.createWithResource(app, android.R.drawable.sym_def_app_icon))
                .setIntents(new Intent[]{intent})
                .setIntent(intent);
    }

    @Test
    public void pinnedShortcutIsFoundByItsId() {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutInfoCompat info = shortcut(app, "orders").build();
        // Nothing has been pinned yet, so the lookup must fail; every call here passes the same
        // third argument, 2.
        assertFalse(ShortcutUtils.hasShortcut(app, info, 2));

        ShortcutResult result = ShortcutUtils.requestPinShortcut(app, info, 2);
        // The result's message is shown if pinning fails.
        assertTrue(result.getMessage(), result.isSuccess());
        assertTrue(ShortcutUtils.hasShortcut(app, info, 2));
        // A shortcut that differs only in its id is not found, so the lookup matches by id.
        assertFalse(ShortcutUtils.hasShortcut(app, shortcut(app, "other").build(), 2));
    }

    @Test
    public void shortcutWithoutIntentIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the intents array is removed while the single intent stays set, and the request
        // still comes back with CODE_INVALID.
        ShortcutInfoCompat info = shortcut(app, "orders").setIntents(null).build();
        assertEquals(ShortcutUtils.CODE_INVALID, ShortcutUtils.requestPinShortcut(app, info, 2).getCode());
    }
}
