package com.sankuai.saas.foundation.common.message;

import androidx.annotation.Keep;

/**
 * 用于频繁异常后的系统恢复
 */
@Keep
public class AbnormalRecoveryMsg {
}
