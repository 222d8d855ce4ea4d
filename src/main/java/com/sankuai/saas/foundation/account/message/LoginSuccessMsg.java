package com.sankuai.saas.foundation.account.message;

import androidx.annotation.Keep;

/**
 * 功能描述：登录成功事件
 */
@Keep
public class LoginSuccessMsg {
}
