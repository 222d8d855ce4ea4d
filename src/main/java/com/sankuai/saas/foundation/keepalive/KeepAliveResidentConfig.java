/*
 * Supplies the keep-alive resident notification's icons and colour: the large icon is the
 * application's own icon, both small icons use one bundled drawable.
 */
package com.sankuai.saas.foundation.keepalive;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.keepalive.compat.IKeepAliveResidentConfig;

public class KeepAliveResidentConfig implements IKeepAliveResidentConfig {
    @Override
    public int getNotificationIcon() {
        return SaContext.getContext().getApplicationInfo().icon;
    }

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.ic_notification_small;
    }

    @Override
    public int getNotificationSmallIconForL() {
        return R.drawable.ic_notification_small;
    }

    @Override
    public int getNotificationSmallIconBgColorForL() {
        // Returns a colour resource ID, not a resolved ARGB value.
        return R.color.notification_small_icon_bg_color;
    }
}
