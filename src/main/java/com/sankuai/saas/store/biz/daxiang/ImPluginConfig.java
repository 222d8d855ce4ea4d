/*
 * Singleton for IM plugin settings read from the horn key imPluginConfigInfo in
 * empower_native_config. loadConfig overwrites the two switches and the three MRN bundle URLs from
 * that JSON, then puts the built-in URL in place of any URL still missing. Before the first
 * loadConfig, both switches read true and the URLs read null.
 */
package com.sankuai.saas.store.biz.daxiang;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class ImPluginConfig {

    private static final String configInfoKey = "imPluginConfigInfo";

    private static final String defaultCouponBundleUrl = "shuguopai://mrn?mrn_biz=sgemp&mrn_entry=im-send-coupon&mrn_component=im-send-coupon";

    private static final String defaultMerchandiseBundleUrl = "shuguopai://mrn?mrn_biz=sgemp&mrn_entry=im-send-merchandise&mrn_component=imSendMerchandise";

    private static final String defaultMerchandiseRecommendBundleUrl = "shuguopai://mrn?mrn_biz=sgemp&mrn_entry=im-send-merchandise&mrn_component=recommend-goods";

    /**
     * Stays true only while no config is found: getBooleanValue gives false for an absent key, so
     * a config that lacks the key turns the feature off.
     */
    private boolean customImBubbleRenderEnabled = true;

    private boolean customImPluginEnabled = true;

    private String couponBundleUrl;

    private String merchandiseBundleUrl;

    private String merchandiseRecommendBundleUrl;

    public void loadConfig() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String configInfo = hornService.getString("empower_native_config", configInfoKey, null);
        // With no config, earlier values stay, so on a first load only the URL defaults apply.
        if (configInfo != null) {
            JSONObject configInfoObj = JSON.parseObject(configInfo);
            this.customImBubbleRenderEnabled = configInfoObj.getBooleanValue("enableCustomImBubbleRender");
            this.customImPluginEnabled = configInfoObj.getBooleanValue("enableCustomImPlugin");
            this.couponBundleUrl = configInfoObj.getString("couponBundleUrl");
            this.merchandiseBundleUrl = configInfoObj.getString("merchandiseBundleUrl");
            this.merchandiseRecommendBundleUrl = configInfoObj.getString("merchandiseRecommendBundleUrl");
        }
        // Also covers a config that omits a URL, since getString then returns null.
        if (this.couponBundleUrl == null) {
            this.couponBundleUrl = defaultCouponBundleUrl;
        }
        if (this.merchandiseBundleUrl == null) {
            this.merchandiseBundleUrl = defaultMerchandiseBundleUrl;
        }
        if (this.merchandiseRecommendBundleUrl == null) {
            this.merchandiseRecommendBundleUrl = defaultMerchandiseRecommendBundleUrl;
        }
    }

    public static ImPluginConfig getInstance() {
        return INSTANCE_HOLDER.instance;
    }

    public String getCouponBundleUrl() {
        return couponBundleUrl;

    }

    public String getMerchandiseBundleUrl() {
        return merchandiseBundleUrl;
    }

    public String getMerchandiseRecommendBundleUrl() {
        return merchandiseRecommendBundleUrl;
    }

    public boolean isCustomImBubbleRenderEnabled() {
        return customImBubbleRenderEnabled;
    }

    public boolean isCustomImPluginEnabled() {
        return customImPluginEnabled;
    }

    private static class INSTANCE_HOLDER {
        private static final ImPluginConfig instance = new ImPluginConfig();
    }
}
