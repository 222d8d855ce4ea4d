/*
 * Holds fixed texts, home page URLs and the small configuration beans used by the bundle, plus
 * lookups that read home page settings from Horn. The beans are static and package-private, so
 * CommonAppConditions and CommonAppMsgReceiver read their fields directly. The home page getters
 * fall back to values set in the static block when Horn has nothing.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.commonapp.util.HornUtils;

import java.util.HashSet;
import java.util.Set;

public class CommonAppConstants {

    public static final String settingsButtonText = "去设置";
    public static final String ignoreButtonText = "忽略";

    /**
     * Same target as homeMrnUrl plus mrn_blockLoad=1; getMrnUrl picks between the two.
     */
    private static final String homeMrnUrlBlockLoad = "shuguopai://mrn?mrn_biz=supermarket&mrn_entry=shuguopai-home-mrn&mrn_component=shuguopai-home&mrn_blockLoad=1";

    private static final String homeMrnUrl = "shuguopai://mrn?mrn_biz=supermarket&mrn_entry=shuguopai-home-mrn&mrn_component=shuguopai-home";

    /**
     * The %s is filled with the "cnAppName" context parameter by getBackgroundRunningMessage.
     */
    private static final String backgroundRunningMessageTemplate = "检测到您当前的手机设置不允许%sAPP在后台运行，可能会造成新订单不提醒。\n建议立即前往设置";

    /**
     * Throwing here stops even reflective construction of this constants holder.
     */
    private CommonAppConstants() {
        throw new IllegalStateException("shouldn't init instance");
    }

    public static String getHomePageId() {
        // Horn key "home_page_id" in the bean's namespace, falling back to the built-in pageId.
        return BundlePlatform.getService(HornService.class).getString(homePageBean.hornNamespace,
                "home_page_id", homePageBean.pageId);
    }

    @NonNull
    public static Set<String> getHomePageIds() {
        // The key "home_page_ids" is expected to hold a JSON array of page ids; its default is
        // null.
        JSONArray jsonArray = JsonParser.parseArray(
                BundlePlatform.getService(HornService.class).getString(homePageBean.hornNamespace,
                        "home_page_ids", null));
        Set<String> pageIds = new HashSet<>();
        // A missing or empty array yields the built-in pageId plus the Horn home_page_id when
        // non-empty; if Horn has no single id either, getHomePageId returns the built-in one and
        // the set holds just one entry.
        if (jsonArray == null || jsonArray.size() <= 0) {
            pageIds.add(homePageBean.pageId);
            String homeVc = getHomePageId();
            if (!TextUtils.isEmpty(homeVc)) {
                pageIds.add(homeVc);
            }
        } else {
            // A configured array replaces the defaults entirely, so the built-in pageId is
            // included only if the array lists it.
            int count = jsonArray.size();
            for (int i = 0; i < count; i++) {
                pageIds.add(jsonArray.getString(i));
            }
        }
        return pageIds;
    }


    public static String getMrnUrl() {
        // A Horn-driven flag chooses the block-load URL over the plain one.
        return HornUtils.isForceMrnHomepageNew() ? homeMrnUrlBlockLoad : homeMrnUrl;
    }

    public static String getBackgroundRunningMessage() {
        return String.format(backgroundRunningMessageTemplate, SaContext.getParam("cnAppName"));
    }

    static final HomePageBean homePageBean = new HomePageBean();

    static {
        // The built-in pageId is the fallback used by getHomePageId and getHomePageIds.
        homePageBean.pageId = "rn_supermarket_mrn-home_home";
        homePageBean.pageUrl = "pickselect://mrn?mrn_biz=supermarket&mrn_entry=mrn-home&mrn_component=home&__conditions=%5B%22account%2FcheckAndLogin%22%5D";
    }

    public static class HomePageBean {
        String hornNamespace;
        String pageId;
        String pageUrl;
    }

    /**
     * Namespace and key of the default push topic list, read by CommonAppMsgReceiver when logged
     * in and on logout.
     */
    static final HornSharkBean hornSharkBean = new HornSharkBean();

    /**
     * Namespace and key of the alternative topic list, subscribed whatever the login state and
     * kept across logout.
     */
    static final HornSharkBean hornSharkAltBean = new HornSharkBean();

    public static class HornSharkBean {
        String hornNamespace;
        String hornKey;
    }

    static final LaunchRecordBean launchRecordBean = new LaunchRecordBean();

    public static class LaunchRecordBean {
        String hornNamespace;
        String hornKey;
    }
}
