// Stand-in for the unity map container's page manager (host page navigation): opens the page a URI names
// in place of the current one, through an ordinary VIEW intent.
package com.meituan.sankuai.map.unity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UnityMapNaviModuleManager {
    private static final UnityMapNaviModuleManager INSTANCE = new UnityMapNaviModuleManager();

    public static UnityMapNaviModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the page for uri and finishes the current activity when context is one.
     */
    public void finishCurAndJumpNewPage(Context context, String currentComponentId, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Opens the page uri names, handing it params as the intent's extras.
     */
    public void navigateForNative(Context context, Uri uri, java.util.HashMap<String, String> params) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (params != null) {
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Leaves the current navigation page for the one before it: finishes the activity unless it
     * is already finishing. The bundle carries the page's result and is not kept here.
     */
    public void backToPreIfNeed(Activity activity, android.os.Bundle bundle) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
