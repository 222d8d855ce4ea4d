/*
 * Holds the extra keys that carry a page's original URI or fragment into a standard container,
 * decides through a switch and a whitelist whether a module/component pair is routed to a standard
 * container, and builds the lookup key for a page URI.
 */
package com.meituan.android.mrn.container;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.mrn.config.horn.MRNStandardContainerHornConfig;

import java.util.Locale;

/**
 * 标准容器管理工具
 */
public final class MRNStandardContainerManager {
    public static final String routeStandardContainer = "route_standard_container";
    public static final String originalUriKey = "originalUri";
    public static final String originalFragmentKey = "originalFragment";

    /**
     * 判断是否是标准容器路由
     * <p>
     * 默认情况下不是标准容器路由. 必须开开关&&在白名单中才可以
     *
     * @param moduleName      模块名
     * @param mainComponentId 主componentId
     */
    public static boolean isStandardRoute(final String moduleName, final String mainComponentId) {
        // With the switch off, no page is a standard route, whatever the whitelist holds.
        if (!MRNStandardContainerHornConfig.INSTANCE.isEnabled()) {
            return false;
        }

        // For module "foo" and component "main" the whitelist entry checked is "foo#main".
        String whitelistName = String.format(Locale.ENGLISH, "%s#%s", moduleName, mainComponentId);
        return MRNStandardContainerHornConfig.INSTANCE.isPageInStandardList(whitelistName);
    }

    /**
     * 构建标准化的key
     */
    public static String buildStandardKey(Uri uri) {
        String biz = uri.getQueryParameter("mrn_biz"),
                entry = uri.getQueryParameter("mrn_entry"),
                component = uri.getQueryParameter("mrn_component");

        // All three parameters are required; an empty string is returned when any of them is
        // missing.
        if (TextUtils.isEmpty(biz) || TextUtils.isEmpty(entry) || TextUtils.isEmpty(component)) {
            return "";
        }
        // For biz=a, entry=b, component=c this yields "rn_a_b#c", which is the activity's bizEntry
        // form followed by "#" and the component.
        return String.format(Locale.ENGLISH,
                "%s_%s_%s#%s",
                "rn",
                biz,
                entry,
                component
        );
    }
}
