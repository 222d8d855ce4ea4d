/*
 * Holds one shared, mutable NotificationBean whose config slot the icon getters read; the static
 * block overwrites the field defaults for type and label.
 */
package com.sankuai.saas.biz.push;

import com.sankuai.saas.foundation.push.ICommonAppPushConfig;

public class PushConstants {

    public static final NotificationBean NOTIFICATION_BEAN;

    static {
        NOTIFICATION_BEAN = new NotificationBean();
        NOTIFICATION_BEAN.type = "PickSelect";
        NOTIFICATION_BEAN.label = "门店拣货";
    }

    public static class NotificationBean {

        public ICommonAppPushConfig config;
        public String type = "ShuGuoPai";
        public String label = "牵牛花";
    }
}
