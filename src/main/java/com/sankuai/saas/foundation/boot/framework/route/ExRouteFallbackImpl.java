/*
 * Fallback for a route the framework could not handle. It opens the raw uri as an ACTION_VIEW
 * intent, first limited to this app's own package and, if that attempt throws, open to any app.
 * INSTANCE is a shared stateless instance.
 */
package com.sankuai.saas.foundation.boot.framework.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.route.fallback.IRouteFallback;
import com.sankuai.saas.framework.route.model.RouteMessage;

public class ExRouteFallbackImpl implements IRouteFallback {
    public static final IRouteFallback INSTANCE = new ExRouteFallbackImpl();

    /**
     * Returns true once startActivity returns. Any exception, such as a malformed uri or no
     * matching activity, is logged and gives false.
     */
    private boolean startIntent(@NonNull Context context, @NonNull RouteMessage routeMessage, boolean isInner) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(routeMessage.getRawUri()));
            if (isInner) {
                intent.setPackage(context.getPackageName());
            }
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            SaLogger.errorWithThrowable("ExRouteFallbackImpl", "startIntent exception", e);
        }
        return false;
    }

    @Override
    public boolean process(@NonNull Context context, @NonNull RouteMessage routeMessage) {
        // Short-circuit: the unrestricted attempt runs only when the in-package attempt returned
        // false.
        return startIntent(context, routeMessage, true) || startIntent(context, routeMessage, false);
    }
}
