/*
 * Adds a reco-liteset request header for the React Native bundle that issued a fetch, choosing the
 * liteset from the cached gray strategies. makeGray filters the strategies by type and target
 * bundle, and checks any relatedBundleVersions pin through isVersionCompatible. On the first match
 * it calls addLiteSetHeader, which writes the header and reports the hit. The static sLastHitKey
 * is shared by all calls and suppresses repeated reports of the same bundle, version and liteset.
 */
package com.sankuai.saas.foundation.boot.gray;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.engine.MRNBundle;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.mrn.MRNService;
import com.sankuai.saas.foundation.mrn.bridge.bean.FetchParameter;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 灰度 Header 构建器。
 * <p>负责 Liteset 灰度模式的 Header 构建逻辑，
 * 以及相关的版本兼容性校验和日志上报。
 */
class GrayHeaderBuilder {

    /** 上次命中的 liteset key（bundle@version/liteset），用于去重日志上报 */
    private static String sLastHitKey = "";

    /**
     * 执行灰度 Header 注入。
     * <p>匹配当前 bundle 并检查 relatedBundleVersions 兼容性后，
     * 将对应的 liteset 写入 FetchParameter 的 header 字段。
     *
     * @param parameter      原始请求参数，不可为 null
     * @param reactContext    RN 上下文
     * @param grayStrategys  灰度策略数组，可能为空
     * @param grayStrategyManager 灰度策略管理器
     * @return FetchParameter 的 Observable，命中时 header 中带有 reco-liteset
     */
    static Observable<FetchParameter> makeGray(
            FetchParameter parameter,
            ReactApplicationContext reactContext,
            GrayStrategy[] grayStrategys,
            GrayStrategyManager grayStrategyManager) {
        // With the liteset flow off, the parameter passes through untouched, including any
        // reco-liteset header it already carries.
        if (!GrayFlowStrategyFactory.isLitesetGrayFlowEnabled()) {
            return Observable.just(parameter);
        }

        // Drops a header left from an earlier pass, so that a request matching no strategy goes
        // out without a liteset.
        if (parameter.header != null && parameter.header.containsKey("reco-liteset")) {
            parameter.header.remove("reco-liteset");
        }

        MRNService mrnService = BundlePlatform.getService(MRNService.class);
        MRNBundle currentBundle = mrnService.getCurrentMRNBundle(reactContext);

        if (currentBundle == null || grayStrategys == null || grayStrategys.length == 0) {
            return Observable.just(parameter);
        }

        String bundleName = currentBundle.name;
        String version = currentBundle.version;

        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(version)) {
            return Observable.just(parameter);
        }

        for (GrayStrategy grayStrategy : grayStrategys) {
            // Only FRONT_BACKEND (3) strategies produce a header; null entries and other types are
            // skipped.
            if (grayStrategy == null || grayStrategy.liteSetType != GrayStrategy.LiteSetType.FRONT_BACKEND) {
                continue;
            }

            if (bundleName.equals(grayStrategy.childAppName) || "ALL".equals(grayStrategy.childAppName)) {

                // An ALL strategy still targets one bundle when its name has a segment starting
                // with rn_. For example, the name x___rn_order___y applies only to bundle
                // rn_order, while a name with no such segment applies to every bundle.
                if ("ALL".equals(grayStrategy.childAppName)) {
                    String targetBundleFromLiteset = extractTargetBundleFromLiteSetName(grayStrategy.liteSetName);

                    if (targetBundleFromLiteset != null && !bundleName.equals(targetBundleFromLiteset)) {
                        continue;
                    }
                }

                // Each break stops at the first applicable strategy, so array order decides which
                // liteset is sent.
                if (TextUtils.isEmpty(grayStrategy.extFields)) {
                    addLiteSetHeader(parameter, grayStrategy.liteSetName, bundleName, version);
                    break;
                }

                try {
                    JSONObject extJson = JSON.parseObject(grayStrategy.extFields);
                    if (extJson != null && extJson.containsKey("relatedBundleVersions")) {
                        String[] relatedArray = extJson.getObject("relatedBundleVersions", String[].class);
                        if (relatedArray != null && relatedArray.length > 0) {
                            // An incompatible version leaves the loop running, so a later strategy
                            // can still match.
                            if (isVersionCompatible(version, bundleName, Arrays.asList(relatedArray))) {
                                addLiteSetHeader(parameter, grayStrategy.liteSetName, bundleName, version);
                                break;
                            }
                        } else {
                            addLiteSetHeader(parameter, grayStrategy.liteSetName, bundleName, version);
                            break;
                        }
                    } else {
                        addLiteSetHeader(parameter, grayStrategy.liteSetName, bundleName, version);
                        break;
                    }
                } catch (Exception e) {
                    // A malformed extFields is logged and that strategy skipped; the loop goes on
                    // with the next one.
                    GrayLogger.error("strategy", "make_gray", null, e);
                }
            }
        }

        return Observable.just(parameter);
    }

    private static void addLiteSetHeader(FetchParameter parameter, String liteSetName, String bundleName, String version) {
        if (parameter.header == null) {
            parameter.header = new HashMap<>();
        }
        parameter.header.put("reco-liteset", liteSetName);

        String currentKey = bundleName + "@" + version + "/" + liteSetName;
        if (currentKey.equals(sLastHitKey)) {
            return;
        }
        sLastHitKey = currentKey;

        // 记录日志上报
        try {
            AccountService accountService = BundlePlatform.getService(AccountService.class);
            // Without an account service, the header is still set and the key updated, but no
            // event is sent.
            if (accountService == null) return;

            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("userId", String.valueOf(accountService.getUserId()));
            infoMap.put("tenantId", StringUtils.nullToEmpty(accountService.getTenantId()));
            infoMap.put("poiId", StringUtils.nullToEmpty(accountService.getStoreId()));
            infoMap.put("bundle", bundleName);
            infoMap.put("bundleVersion", version);
            infoMap.put("liteset", liteSetName);
            GrayLogger.normal("strategy", "header_applied", infoMap);
        } catch (Exception e) {
            GrayLogger.error("strategy", "header_applied_log_fail", null, e);
        }
    }

    private static String extractTargetBundleFromLiteSetName(String liteSetName) {
        if (TextUtils.isEmpty(liteSetName)) {
            return null;
        }
        // Splits on triple underscores and returns the first segment beginning with rn_, or null
        // when there is none or the name is empty.
        String[] parts = liteSetName.split("___");
        for (String part : parts) {
            if (part.startsWith("rn_")) {
                return part;
            }
        }
        return null;
    }

    private static boolean isVersionCompatible(String currentBundleVersion, String bundleName, List<String> relatedVersions) {
        if (relatedVersions == null || relatedVersions.isEmpty()) {
            return true;
        }
        for (String relatedVersion : relatedVersions) {
            String[] parts = relatedVersion.split("@");
            if (parts.length == 2 && parts[0].equals(bundleName)) {
                return parts[1].equals(currentBundleVersion);
            }
        }
        return true;
    }
}
