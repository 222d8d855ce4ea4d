package com.sankuai.saas.foundation.account.message;

import androidx.annotation.Keep;

/**
 * 功能描述：登出事件
 */
@Keep
public class LogoutMessage {
}
