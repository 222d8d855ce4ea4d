package com.sankuai.common.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * What the launcher takes before API 25, when ShortcutManager cannot be asked.
 */
class LauncherUtils {
    static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * A launcher that receives the install-shortcut broadcast puts shortcuts on the home screen.
     */
    static boolean isHomeScreenSupported(Context context) {
        return context != null && !context.getPackageManager()
                .queryBroadcastReceivers(new Intent(ACTION_INSTALL_SHORTCUT), 0).isEmpty();
    }

    /**
     * Shortcuts inside the launcher's pages and its long-press menu come with API 25.
     */
    static boolean isContentScreenSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    static boolean isShortcutMenuSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
