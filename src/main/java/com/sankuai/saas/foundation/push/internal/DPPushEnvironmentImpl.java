/*
 * Supplies the long-connection push SDK with notification resources, debug mode and device
 * identity. Each icon getter delegates to Constants.hookHandler when one is set, and otherwise
 * falls back to the application's icon. The hook must therefore be installed before these getters
 * are called for it to take effect.
 */
package com.sankuai.saas.foundation.push.internal;

import com.dianping.base.push.pushservice.PushEnvironment;
import com.sankuai.saas.common.util.DeviceUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.framework.BundlePlatform;

public class DPPushEnvironmentImpl extends PushEnvironment {

    @Override
    public int getNotificationIcon() {
        if (Constants.hookHandler == null) {
            return
                    SaContext.getContext().getApplicationInfo().icon;
        } else {
            return
                    Constants.hookHandler.getNotificationIcon();
        }
    }


    @Override
    public int getNotificationIconBgColor() {
        if (Constants.hookHandler == null) {
            // The fallback is the framework's white color resource ID; with a hook set, the hook's
            // L-variant background color is used instead.
            return android.R.color.white;
        }
        return Constants.hookHandler.getNotificationSmallIconBgColorForL();
    }

    @Override
    public int getNotificationSmallIcon() {
        if (Constants.hookHandler == null) {
            return
                    SaContext.getContext().getApplicationInfo().icon;
        } else {
            return
                    Constants.hookHandler.getNotificationSmallIcon();
        }
    }

    @Override
    public int getNotificationWhiteIcon() {
        // With a hook set, the white icon maps to the hook's small icon for L, not to its
        // getNotificationIcon.
        if (Constants.hookHandler == null) {
            return
                    SaContext.getContext().getApplicationInfo().icon;
        } else {
            return
                    Constants.hookHandler.getNotificationSmallIconForL();
        }
    }

    @Override
    public String getNotificationUrl() {
        return "";
    }

    @Override
    public boolean isDebug() {
        // Debug mode follows the beta-push debug switch and is always off outside beta builds.
        if (SaContext.isBeta()) {
            return
                    BundlePlatform.getService(DebugService.class).useBetaPush();
        }
        return false;
    }

    @Override
    public String getDeviceId() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    @Override
    public String getMac() {
        return DeviceUtils.getMacAddress();
    }

    @Override
    public String getNotificationTitle() {
        return "";
    }
}
