/*
 * Icon set installed by BizPushActivator into PushConstants.NOTIFICATION_BEAN. The large icon is
 * the application icon, and both small-icon getters return ic_notification_small. The ForL
 * background uses this module's color resource.
 */
package com.sankuai.saas.biz.push;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.push.ICommonAppPushConfig;

public class PushConfig implements ICommonAppPushConfig {

    @Override
    public int getNotificationIcon() {
        return SaContext.getContext().getApplicationInfo().icon;
    }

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
}
