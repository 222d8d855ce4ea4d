/*
 * Three fixed values whose declaration order gives them the ordinal numbers 0 to 2.
 */
package com.meituan.epassport.manage.customer;

/**
 * 找回/换绑流程的入口场景：普通找回账号、忘记密码、换绑手机号
 */
public enum WorkType {
    NORMAL,
    FORGET_PASSWORD,
    REBIND
}
