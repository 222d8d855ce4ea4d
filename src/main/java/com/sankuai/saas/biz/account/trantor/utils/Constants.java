/*
 * Holds string keys for modules, actions and paths, plus a fixed version number. It also has four
 * mutable static "current" key fields, which start out null and can be reassigned by any code, so
 * they act as shared global state.
 */
package com.sankuai.saas.biz.account.trantor.utils;

public final class Constants {
    // 模块相关的常量
    public static final String MODULE_APP = "app";
    public static final String MODULE_ACCOUNT = "account";
    public static final String MODULE_BASE = "base";

    // 动作相关的常量
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_LOGOUT = "logout";
    public static final String PATH_USER_CONFIG = "user_config";
    public static final String PATH_SWITCH_STORE = "switch_store";


    // 版本信息常量
    public static final int VERSION_CODE = 86;

    /**
     * These fields are not final, and nothing in this class assigns them.
     */
    public static String currentAppKey;
    public static String currentTenantKey;
    public static String currentStoreKey;
    public static String currentUserKey;


    public static final String PATH_ENTRY = "entry";
    public static final String PATH_LOGIN = "login";
    public static final String PATH_LOGOUT = "logout";
}
