/*
 * Holds a single public uuid string for the user, with no accessors.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * 用户信息模型类
 * <p>
 * 用于封装用户的基本标识信息。
 */
@Keep
public class UserInfoModel {

    public String uuid;
}
