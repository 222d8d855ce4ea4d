package com.sankuai.saas.foundation.common.message;

import androidx.annotation.Keep;

/**
 * 应用启动时触发的事件
 */
@Keep
public class StartAppMsg {
}
