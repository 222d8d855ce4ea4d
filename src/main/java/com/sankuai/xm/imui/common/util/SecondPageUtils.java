/*
 * Entry points that pass page-opening requests to an ISecondPage service found through
 * ServiceManager. Each method first checks its own switch in SecondPageConfig. It returns silently
 * if that switch is off or no service is registered, and it catches and logs any Exception instead
 * of passing it to the caller.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.imui.localconfig.SecondPageConfig;
import com.sankuai.xm.integration.secondpage.ISecondPage;

public class SecondPageUtils {

    /**
     * intentCallback is passed straight to the service; when the at page is disabled or no service
     * exists, it is never invoked.
     */
    public static void openAtPage(Context context, long pageId, long callback, @NonNull Callback<Intent> intentCallback) {
        try {
            if (!SecondPageConfig.getInstance().isAtPageEnabled()) {
                return;
            }
            ISecondPage service = getSecondPageService();
            if (service == null) {
                return;
            }
            service.getAtPage(context, pageId, callback, intentCallback);
        } catch (Exception e) {
            IMUILog.e(e, "SecondPageUtils::getAtPage");
        }
    }

    public static void openWebViewPage(Context context, String allFlag, boolean dirty, String host, long pageId, String poiFlag, String source) {
        try {
            if (!SecondPageConfig.getInstance().isWebViewPageEnabled()) {
                return;
            }
            ISecondPage service = getSecondPageService();
            if (service == null) {
                return;
            }
            service.openWebViewPage(context, allFlag, dirty, host, pageId, poiFlag, source);
        } catch (Exception e) {
            IMUILog.e(e, "SecondPageUtils::getWebViewPage");
        }
    }

    public static void openSecondPage(Context context, String url, String host) {
        try {
            if (!SecondPageConfig.getInstance().isSecondPageEnabled()) {
                return;
            }
            ISecondPage service = getSecondPageService();
            if (service == null) {
                return;
            }
            service.openPage(context, url, host);
        } catch (Exception e) {
            IMUILog.e(e, "SecondPageUtils::getWebViewPage");
        }
    }

    private static ISecondPage getSecondPageService() {
        // Looked up on every call rather than cached, so a service registered later is picked up.
        return ServiceManager.getService(ISecondPage.class);
    }
}
