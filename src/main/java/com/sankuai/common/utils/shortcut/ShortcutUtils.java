/*
 * Checks run in a fixed order, and requestPinShortcut stops at the first that fails. It checks its
 * arguments and type, then launcher support through SupportUtils, then the shortcut as converted
 * for the API level. The outcome is returned as a ShortcutResult holding one of the CODE_
 * constants, with a message on every path except success. hasShortcut only reads the pinned list
 * and changes nothing.
 */
package com.sankuai.common.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

/**
 * Pins a shortcut to the home screen (type 2, SupportUtils.isSecondType): through ShortcutManager
 * from API 26, through the launcher's install-shortcut broadcast before.
 */
public class ShortcutUtils {
    /**
     * These codes reuse HTTP status numbers: 400 for missing or incomplete input, 403 when the
     * launcher can't pin, and 500 when ShortcutManager is missing or refuses.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_INVALID = 400;
    public static final int CODE_UNSUPPORTED = 403;
    public static final int CODE_FAILED = 500;
    /** The home screen, as SupportUtils codes it. */
    private static final int HOME_SCREEN = 1;

    /**
     * Whether a shortcut with this id is already pinned; false where the platform cannot tell
     * (before API 26).
     */
    public static boolean hasShortcut(Context context, ShortcutInfoCompat info, int type) {
        if (context == null || info == null || !SupportUtils.isSecondType(type)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        for (ShortcutInfo pinned : manager.getPinnedShortcuts()) {
            // Ids are compared with equals on the pinned shortcut's id, so a null id in info
            // matches nothing and yields false.
            if (pinned.getId().equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    public static ShortcutResult requestPinShortcut(Context context, ShortcutInfoCompat info, int type) {
        if (context == null || info == null || !SupportUtils.isSecondType(type)) {
            return new ShortcutResult(CODE_INVALID, "no context, shortcut or pin type");
        }
        // Support is checked before the shortcut is converted, so an unsupported launcher reports
        // 403 even for a shortcut that would also fail validation.
        if (!SupportUtils.isSupported(context, type, HOME_SCREEN)) {
            return new ShortcutResult(CODE_UNSUPPORTED, "launcher does not pin shortcuts");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfoSinceV25 sinceV25 = info.toShortcutInfoSinceV25();
            if (!ShortcutInfoSinceV25.isValid(sinceV25)) {
                return new ShortcutResult(CODE_INVALID, "shortcut needs an id, a label, an icon and an intent");
            }
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // A missing ShortcutManager short-circuits to false and is reported as CODE_FAILED,
            // the same as a refused request.
            boolean requested = manager != null
                    && manager.requestPinShortcut(ShortcutInfoSinceV25.toShortcutInfo(context, sinceV25), null);
            // A true from ShortcutManager means only that the launcher accepted the request; the
            // user can still decline, so CODE_SUCCESS does not prove the shortcut is pinned.
            return requested ? new ShortcutResult(CODE_SUCCESS) : new ShortcutResult(CODE_FAILED, "pin request refused");
        }
        ShortcutInfoBeforeV25 beforeV25 = info.toShortcutInfoBeforeV25();
        if (!ShortcutInfoBeforeV25.isValid(beforeV25)) {
            return new ShortcutResult(CODE_INVALID, "shortcut needs a name and a launch intent");
        }
        // The broadcast gets no reply, so the CODE_SUCCESS below means only that the broadcast was
        // sent.
        Intent broadcast = ShortcutInfoBeforeV25.createShortcutIntent(context, beforeV25);
        broadcast.setAction(LauncherUtils.ACTION_INSTALL_SHORTCUT);
        context.sendBroadcast(broadcast);
        return new ShortcutResult(CODE_SUCCESS);
    }
}
