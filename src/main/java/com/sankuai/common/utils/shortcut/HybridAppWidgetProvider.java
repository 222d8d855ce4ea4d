/*
 * Abstract contract pairing a RemoteViews factory, fed a widget id and a JSON payload, with the
 * AppWidgetProvider class that hosts those views.
 */
package com.sankuai.common.utils.shortcut;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

public abstract class HybridAppWidgetProvider {
    public abstract RemoteViews createRemoteViews(final Context context, final String appWidgetId, final String jsonData);
    public abstract Class<? extends AppWidgetProvider> getProviderClass();
}
