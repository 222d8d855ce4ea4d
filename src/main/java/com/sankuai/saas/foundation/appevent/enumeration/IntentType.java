/*
 * Names seven string modes for handling an Intent. Three match startActivity, startService and
 * sendBroadcast, three are marked by their comments as checks of whether that action is possible,
 * and one stands for setResult. @StringDef with SOURCE retention only lets lint check string
 * arguments against these values. At runtime the plain strings remain and are compared by their
 * exact text.
 */
package com.sankuai.saas.foundation.appevent.enumeration;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 为了控制activity的启动参数，定义intent的启动方式
 */
@StringDef({
        IntentType.ACTIVITY,
        IntentType.SERVICE,
        IntentType.BROADCAST,
        IntentType.CAN_OPEN_ACTIVITY,
        IntentType.CAN_SEND_BROADCAST,
        IntentType.CAN_START_SERVICE,
        IntentType.SET_RESULT
})
@Retention(RetentionPolicy.SOURCE)
public @interface IntentType {
    /**
     * startActivity
     */
    String ACTIVITY = "activity";

    /**
     * startService
     */
    String SERVICE = "service";

    /**
     * sendBroadcast
     */
    String BROADCAST = "broadcast";

    /**
     * 判断是否可以打开activity
     */
    String CAN_OPEN_ACTIVITY = "canOpenActivity";

    /**
     * 判断是否可以发送广播
     */
    String CAN_SEND_BROADCAST = "canSendBroadcast";

    /**
     * 判断是否可以启动service
     */
    String CAN_START_SERVICE = "canStartService";

    /**
     * setResult
     */
    String SET_RESULT = "setResult";
}
