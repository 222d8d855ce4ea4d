/*
 * Gives the push module the same notification resources as the keep-alive config: one small-icon
 * drawable for both variants, a background color, and the application's own icon.
 */
package com.sankuai.scsx.common.compat;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.push.ICommonAppPushConfig;
import com.sankuai.scsx.common.R;

public class PushConfig implements ICommonAppPushConfig {

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.ic_notification_small;
    }

    @Override
    public int getNotificationSmallIconBgColorForL() {
        return R.color.notification_small_icon_bg_color;
    }

    @Override
    public int getNotificationSmallIconForL() {
        return R.drawable.ic_notification_small;
    }

    @Override
    public int getNotificationIcon() {
        return SaContext.getContext().getApplicationInfo().icon;
    }
}
