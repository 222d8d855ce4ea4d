/*
 * Supplies Babel's settings from SaContext. The app name and token come from the "metricAppName"
 * and "metricAppToken" params, and the build number from the "buildNum" param. Version, uuid and
 * channel come from SaContext getters, and the APK hash comes from AppEventService.
 */
package com.sankuai.saas.foundation.log.internal;

import com.meituan.android.common.babel.BabelConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.framework.BundlePlatform;

public class BabelConfigImpl extends BabelConfig {

    @Override
    public String getAppName() {
        return SaContext.getParam("metricAppName");
    }

    @Override
    public String getAppVersion() {
        return SaContext.getEffectiveVersionName();
    }

    @Override
    public String getToken() {
        return SaContext.getParam("metricAppToken");
    }

    @Override
    public String getUuid() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    /**
     * @return 构建号
     */
    @Override
    public String getBuildVersion() {
        // Falls back to the text "-1" when no "buildNum" param is set.
        return SaContext.getParamOrDefault("buildNum", "-1");
    }

    /**
     * @return 获取渠道号
     */
    @Override
    public String getChannel() {
        return SaContext.getBuildType();
    }

    @Override
    public String getApkHash() {
        // Beta builds return an empty hash without looking up AppEventService.
        if (SaContext.isBeta()) {
            return "";
        }
        AppEventService service = BundlePlatform.getService(AppEventService.class);
        return service.getApkHash();
    }

}
