/*
 * Chooses a startup delay from the device level reported by the metrics DeviceUtil: 5000 ms for
 * BEST or HIGH, 6000 ms for MIDDLE.
 */
package com.sankuai.saas.foundation.push.util;

import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.saas.common.util.SaContext;

public class InitUtil {
    /**
     * 根据设备等级决定初始化延迟
     *
     * @return 延迟时间（毫秒）
     */
    public static long getDelayTimeByDeviceLevel() {
        long delayTime;
        DeviceUtil.LEVEL level = DeviceUtil.getDeviceLevel(SaContext.getContext());
        if (level == DeviceUtil.LEVEL.BEST || level == DeviceUtil.LEVEL.HIGH) {
            delayTime = 5000L;
        } else if (level == DeviceUtil.LEVEL.MIDDLE) {
            delayTime = 6000L;
        } else {
            // Any other level, including a null result, falls through to the longest delay.
            delayTime = 9000L;
        }
        return delayTime;
    }
}
