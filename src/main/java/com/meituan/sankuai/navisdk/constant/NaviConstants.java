/*
 * Shared navigation constants; bizToken is read from TokenHolder once, when this class is first
 * initialized, while source can still be reassigned.
 */
package com.meituan.sankuai.navisdk.constant;

import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;

/**
 * 导航要用到的常量
 */
public final class NaviConstants {

    private NaviConstants() {

    }
    public static final String DEBUG_KEY = "navi_debug";

    public static String source = "default";

    public static final String bizToken = TokenHolder.getNaviBizToken();

}
