/*
 * Describes an app widget to pin: an id, the AppWidgetProvider class and the RemoteViews to show.
 * Three static predicates check different subsets of these fields, and each returns false for a
 * null info, so a caller picks the check that matches the fields it needs. The Builder fills in
 * and returns one instance.
 */
package com.sankuai.common.utils.shortcut;

import android.appwidget.AppWidgetProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;

class ShortcutWidgetInfo {
    private String id;
    private Class<? extends AppWidgetProvider> provider;
    private RemoteViews remoteViews;

    /**
     * Requires a non-empty id as well as a provider. RemoteViews are not looked at.
     */
    static boolean hasIdAndProvider(ShortcutWidgetInfo info) {
        if (info == null) {
            return false;
        }
        return !TextUtils.isEmpty(info.id) && info.provider != null;
    }

    static boolean hasProvider(ShortcutWidgetInfo info) {
        if (info == null) {
            return false;
        }
        return info.provider != null;
    }

    /**
     * Both provider and views must be set. The id may be empty.
     */
    static boolean hasProviderAndViews(ShortcutWidgetInfo info) {
        if (info == null) {
            return false;
        }
        return info.provider != null && info.remoteViews != null;
    }

    String getId() {
        return id;
    }

    Class<? extends AppWidgetProvider> getProvider() {
        return provider;
    }

    RemoteViews getRemoteViews() {
        return remoteViews;
    }

    static class Builder {
        private ShortcutWidgetInfo info;

        Builder() {
            info = new ShortcutWidgetInfo();
        }

        public ShortcutWidgetInfo build() {
            return info;
        }

        public Builder setId(String id) {
            info.id = id;
            return this;
        }

        public Builder setProvider(Class<? extends AppWidgetProvider> provider) {
            info.provider = provider;
            return this;
        }

        public Builder setRemoteViews(RemoteViews remoteViews) {
            info.remoteViews = remoteViews;
            return this;
        }
    }
}
