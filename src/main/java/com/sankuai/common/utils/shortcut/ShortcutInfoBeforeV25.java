/*
 * Holds the fields of a legacy home-screen shortcut, filled through the nested Builder, and turns
 * them into the extras Intent a launcher reads. isValid gates that conversion, so an incomplete
 * shortcut yields null instead of an Intent.
 */
package com.sankuai.common.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class ShortcutInfoBeforeV25 {
    private String shortcutName;
    private int iconResId;
    private boolean allowDuplicate;
    private Intent launchIntent;


    /**
     * Returns null when isValid fails. Otherwise it packs the name, the icon resource resolved
     * against the context's package, the launch intent and the duplicate flag into a fresh Intent.
     * No action is set on the result here.
     */
    static Intent createShortcutIntent(final Context context, final ShortcutInfoBeforeV25 shortcutInfo) {
        if (!isValid(shortcutInfo)) {
            return null;
        } else {
            final Intent shortcutIntent = new Intent();

            shortcutIntent.putExtra("duplicate", shortcutInfo.allowDuplicate);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutInfo.shortcutName);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, shortcutInfo.iconResId));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutInfo.launchIntent);

            return shortcutIntent;
        }

    }

    /**
     * The launch intent must carry both an explicit component and a non-empty action. For example,
     * an intent with a component but a null action fails, and so does an empty shortcut name.
     */
    static boolean isValid(final ShortcutInfoBeforeV25 shortcutInfo) {
        return shortcutInfo != null
                && !TextUtils.isEmpty(shortcutInfo.shortcutName)
                && shortcutInfo.launchIntent != null
                && shortcutInfo.launchIntent.getComponent() != null
                && !TextUtils.isEmpty(shortcutInfo.launchIntent.getAction());
    }

    private ShortcutInfoBeforeV25(){}
    Intent getLaunchIntent() {
        return launchIntent;
    }

    String getShortcutName() {
        return shortcutName;
    }

    boolean isAllowDuplicate() {
        return allowDuplicate;
    }

    /**
     * Each Builder wraps one instance and build returns that same object, so setters called after
     * build still change it.
     */
    static class Builder {
        private ShortcutInfoBeforeV25 shortcutInfo;
        public Builder() {
            shortcutInfo = new ShortcutInfoBeforeV25();
        }
        public ShortcutInfoBeforeV25 build() {
            return shortcutInfo;
        }
        public Builder setAllowDuplicate(final boolean allowDuplicate) {
            shortcutInfo.allowDuplicate = allowDuplicate;
            return this;
        }
        public Builder setIntent(final Intent launchIntent) {
            shortcutInfo.launchIntent = launchIntent;
            return this;
        }
        public Builder setIconResId(final int iconResId) {
            shortcutInfo.iconResId = iconResId;
            return this;
        }
        public Builder setShortcutName(final String shortcutName) {
            shortcutInfo.shortcutName = shortcutName;
            return this;
        }
    }
}
