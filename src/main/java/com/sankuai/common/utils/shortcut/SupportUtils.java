/*
 * Decides whether a shortcut request can be handled, given a request category (type 1, 2 or 3) and
 * a numeric shortcutType. It combines the API level, the forceLegacy switch, ShortcutManager and
 * AppWidgetManager pin support, RomUtils and LauncherUtils. isSupported is the entry point and
 * sends each category to its own check. Each check accepts a different set of shortcutType values,
 * so the same shortcutType can be supported under one type and rejected under another.
 */
package com.sankuai.common.utils.shortcut;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

public class SupportUtils {
    /**
     * A public mutable switch shared by all callers. When true, isSupported returns false below
     * API 26 whatever the type.
     */
    public static boolean forceLegacy;

    private static boolean isPinShortcutSupported(Context context) {
        if (context == null) {
            return false;
        }
        // Greater than N_MR1 means API 26 or higher. Below that, pin requests are reported
        // unsupported.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager
                    = (ShortcutManager) context.getApplicationContext().getSystemService(Context.SHORTCUT_SERVICE);
            // Any exception from the query counts as unsupported instead of reaching the caller.
            try {
                return manager.isRequestPinShortcutSupported();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private static boolean isLauncherSupported(Context context, int shortcutType) {
        // 256 and 17 share the content-screen check. Values such as 257 or 272 fall to default and
        // return false here.
        switch (shortcutType) {
            case 1:
                return LauncherUtils.isHomeScreenSupported(context);
            case 256:
            case 17:
                return LauncherUtils.isContentScreenSupported(context);
            case 16:
                return LauncherUtils.isShortcutMenuSupported(context);
            default:
                return false;
        }
    }

    static boolean isSupported(Context context, int type, int shortcutType) {
        // 开关打开时，API 26 以下一律不支持
        if (forceLegacy && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        // Type 1 ignores the context and depends only on the API level and shortcutType.
        if (isFirstType(type)) {
            return isTypeSupportedSince25(shortcutType);
        } else if (isSecondType(type)) {
            // API 25 以上通过 ShortcutManager 判断，否则通过启动器判断
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                // On API 26 and above the launcher checks are skipped entirely, so the result
                // rests on ShortcutManager pin support.
                return isShortcutSupported(context, shortcutType);
            }
            return isLauncherSupported(context, shortcutType);
        } else if (isThirdType(type)) {
            return isWidgetSupported(context, shortcutType);
        } else {
            return false;
        }
    }

    private static boolean isWidgetSupported(Context context, int shortcutType) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A restricted ROM returns false before AppWidgetManager is queried at all.
            if (RomUtils.isWidgetPinRestricted()) {
                return false;
            }
            AppWidgetManager manager = context.getApplicationContext().getSystemService(AppWidgetManager.class);
            boolean pinResult = false;
            if (manager != null) {
                try {
                    pinResult = manager.isRequestPinAppWidgetSupported();
                } catch (Exception ignored) {
                }
            }
            // 256 is not in this set. For example, type 3 with shortcutType 256 returns false even
            // when widget pinning is supported.
            return pinResult &&
                    (shortcutType == 1
                            || shortcutType == 16
                            || shortcutType == 17);
        } else {
            return false;
        }
    }

    private static boolean isTypeSupportedSince25(int shortcutType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return shortcutType == 1
                    || shortcutType == 256
                    || shortcutType == 16
                    || shortcutType == 17;
        } else {
            return false;
        }
    }

    public static boolean isFirstType(int type) {
        return type == 1;
    }

    /**
     * 判断是否支持把一个快捷方式请求添加进程序中
     *
     * @param context      上下文信息
     * @param shortcutType 类型
     * @return 是否支持
     */
    private static boolean isShortcutSupported(Context context, int shortcutType) {
        if (!isPinShortcutSupported(context)) {
            return false;
        }
        // 257 and 272 are accepted only on this path. For example, type 2 with shortcutType 257 on
        // API 28 is true if pinning is supported.
        return shortcutType == 1
                || shortcutType == 257
                || shortcutType == 272
                || shortcutType == 16
                || shortcutType == 17;
    }

    public static boolean isSecondType(int type) {
        return type == 2;
    }

    public static boolean isThirdType(int type) {
        return type == 3;
    }
}
