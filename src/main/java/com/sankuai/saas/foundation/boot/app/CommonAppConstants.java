/*
 * Static helpers for launch and home page routing. The home page URL comes from
 * WeaklyConfigService under namespace qnh and key homeUrl, with a built-in default, and the home
 * page id is derived from that URL's three mrn query parameters. getLaunchPageUrl picks the login
 * page or the home URL from the current user's state. The class also holds dialog labels, a
 * battery optimisation tip format and one fixed LaunchRecordBean.
 */
package com.sankuai.saas.foundation.boot.app;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashSet;
import java.util.Set;

public class CommonAppConstants {
    public static final String BO_POSITIVE_ACTION = "去设置";
    public static final String BO_NEGATIVE_ACTION = "忽略";

    private static final String BATTERY_OPTIMIZATIONS_TIP_FORMAT =
            "检测到您当前的手机设置不允许%sAPP在后台运行，可能会造成新订单不提醒。\n建议立即前往设置";

    public static final String QNH_NAME_SPACE = "qnh";
    public static final String KEY_HOME_PAGE_URL = "homeUrl";

    public static final LaunchRecordBean LAUNCH_RECORD_BEAN =
            new LaunchRecordBean("shangou_online_m", "c_shangou_online_m_nrzjo8zn");

    private CommonAppConstants() {
        // Throwing here stops even a reflective call from creating an instance; the class has only
        // static members.
        throw new IllegalStateException("shouldn't init instance");
    }

    public static String getHomePageId() {
        // The default URL, with mrn_biz=supermarket, mrn_entry=shuguopai-home-mrn and
        // mrn_component=shuguopai-home, parses to
        // rn_supermarket_shuguopai-home-mrn_shuguopai-home, the same string as the fallback below;
        // the fallback is used only when the configured URL lacks a parameter or fails to parse.
        String id = parseHomePageIdFromUrl(getHomePageUrl());
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        return "rn_supermarket_shuguopai-home-mrn_shuguopai-home";
    }

    @NonNull
    public static Set<String> getHomePageIds() {
        // A new mutable set is built on each call and holds just the one id.
        Set<String> res = new HashSet<>();
        res.add(getHomePageId());
        return res;
    }

    public static String getHomePageUrl() {
        return BundlePlatform.getService(WeaklyConfigService.class)
                .getString(
                        QNH_NAME_SPACE,
                        KEY_HOME_PAGE_URL,
                        "shuguopai://mrn?mrn_biz=supermarket&mrn_entry=shuguopai-home-mrn&mrn_component=shuguopai-home"
                );
    }

    /**
     * 获取启动目的页url, 已登录时为首页, 否则为登录页
     *
     * @return 启动目的页的url
     */
    public static String getLaunchPageUrl() {
        User user = BundlePlatform.getService(AccountService.class).getCurrentUser();
        // The login URL is chosen when there is no user, the token is empty, or accountInfo is
        // null; the home URL needs all three to be present.
        if (user == null || TextUtils.isEmpty(user.token) || user.accountInfo == null) {
            return "shuguopai://mrn?mrn_biz=supermarket&mrn_entry=shuguopaiAccount&mrn_component=login&__adjustStack=true&startUp=true";
        }

        return getHomePageUrl();
    }

    private static String parseHomePageIdFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            // getQueryParameter throws for opaque URIs such as mailto:x; the catch turns that into
            // null, like any missing parameter, so getHomePageId falls back.
            Uri uri = Uri.parse(url);
            String biz = uri.getQueryParameter("mrn_biz");
            String entry = uri.getQueryParameter("mrn_entry");
            String component = uri.getQueryParameter("mrn_component");
            if (TextUtils.isEmpty(biz)
                    || TextUtils.isEmpty(entry)
                    || TextUtils.isEmpty(component)) {
                return null;
            }

            return "rn_" + biz + "_" + entry + "_" + component;
        } catch (Exception ignore) {
            return null;
        }
    }

    public static String getBatteryOptimizationsTip() {
        // The single %s is filled with the cnAppName context parameter.
        return String.format(BATTERY_OPTIMIZATIONS_TIP_FORMAT, SaContext.getParam("cnAppName"));
    }

    /**
     * Holder pairing a channel with a cid; LAUNCH_RECORD_BEAN is the instance built in this class.
     */
    public static class LaunchRecordBean {

        public String channel;
        public String cid;

        public LaunchRecordBean(String channel, String cid) {
            this.channel = channel;
            this.cid = cid;
        }
    }
}
