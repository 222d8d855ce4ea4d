/*
 * Supplies MetricX's app environment, read fresh on each call from SaContext and platform
 * services. It provides the performance token and app name, the uuid, the effective version name
 * and code, and the build type as channel. It also provides the "buildNum" param, the user id from
 * AccountService and the APK hash from AppEventService.
 */
package com.sankuai.saas.foundation.log.internal;

import com.meituan.android.common.metricx.MetricX;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.framework.BundlePlatform;

public class MetricXAppEnvironment extends MetricX.AppEnvironment {

    /**
     * @return token for metricx-perf
     */
    @Override
    public String getToken() {
        return SaContext.getPerfAppToken();
    }

    /**
     * @return user id
     */
    @Override
    public String getUserId() {
        // String.valueOf turns whatever AccountService returns into its text form.
        return String.valueOf(BundlePlatform.getService(AccountService.class).getUserId());
    }

    /**
     * @return uuid
     */
    @Override
    public String getUuid() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    /**
     * @return 业务自定义app name
     */
    @Override
    public String getAppName() {
        return SaContext.getPerfAppName();
    }

    /**
     * @return app version, 版本信息
     */
    @Override
    public String getAppVersion() {
        return SaContext.getEffectiveVersionName();
    }


    /**
     * @return versionCode
     */
    @Override
    public long getVersionCode() {
        return SaContext.getEffectiveVersionCode();
    }

    /**
     * @return 获取渠道号
     */
    @Override
    public String getChannel() {
        return SaContext.getBuildType();
    }

    /**
     * @return 构建号
     */
    @Override
    public String getBuildVersion() {
        // Uses "-1" when "buildNum" is not set, the same default BabelConfigImpl uses.
        return SaContext.getParamOrDefault("buildNum", "-1");
    }

    @Override
    public String getApkHash() {
        // Beta builds return an empty hash and never query AppEventService.
        if (SaContext.isBeta()) {
            return "";
        }
        AppEventService service = BundlePlatform.getService(AppEventService.class);
        return service.getApkHash();
    }
}
