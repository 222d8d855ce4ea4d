package com.meituan.android.mrn.engine;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.config.horn.MRNBundleManageHornConfig;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.monitor.MRNDashboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNBundleReporter {

    /**
     * Groups reportBundles by name and reports each name that has two or more distinct versions,
     * tagging every version with a reason code. When enabled, an event is always sent, with
     * haveMultiVersion 0 if nothing was found.
     */
    public static void reportMultiBundle(List<MRNBundle> useBundles, List<MRNBundle> reportBundles, int cleanType) {
        if (!MRNBundleManageHornConfig.INSTANCE.isMultiBundleReportEnabled()) {
            return;
        }
        Map<String, List<String>> mainBundles = new HashMap<>();
        Map<String, ReportBundleInfo> multiBundles = new HashMap<>();
        if (reportBundles != null && reportBundles.size() > 0) {
            for (MRNBundle bundle : reportBundles) {
                if (bundle != null && !TextUtils.isEmpty(bundle.name)) {
                    if (bundle.dependencies != null && bundle.dependencies.size() > 0) {
                        for (MRNBundle.MRNBundleDependency dependency : bundle.dependencies) {
                            // Map from dependency complete name to the dependents' complete names.
                            // It is read back with name + "_" + version, so both key forms must
                            // agree.
                            String key = dependency.getCompleteName();
                            List<String> mains = mainBundles.get(key);
                            if (mains == null) {
                                mains = new ArrayList<>();
                                mainBundles.put(key, mains);
                            }
                            mains.add(bundle.getCompleteName());
                        }
                    }
                    // Versions merge under the plain name, so entries with the same name but
                    // different versions collect into one ReportBundleInfo.
                    ReportBundleInfo multiBundleInfo = multiBundles.get(bundle.name);
                    if (multiBundleInfo == null) {
                        multiBundleInfo = new ReportBundleInfo(bundle.name, bundle.bundleType);
                        multiBundles.put(bundle.name, multiBundleInfo);
                    }
                    multiBundleInfo.addVersion(bundle.version);
                }
            }
        }
        List<Map<String, Object>> records = new ArrayList<>();
        if (multiBundles.size() > 0) {
            for (Map.Entry<String, ReportBundleInfo> entry : multiBundles.entrySet()) {
                ReportBundleInfo bundleInfo = entry.getValue();
                // A name seen with only one distinct, non-empty version is not a multi-version
                // case and is skipped.
                if (bundleInfo.versions != null && bundleInfo.versions.size() >= 2) {
                    Map<String, Object> reportMap = new HashMap<>();
                    reportMap.put("bundleName", bundleInfo.name);
                    reportMap.put("bundleType", bundleInfo.type);
                    List<Map<String, Object>> reportVersions = null;
                    for (String version : bundleInfo.versions) {
                        ReportMultiReason reason = new ReportMultiReason(version);
                        reason.mainBundles = mainBundles.get(entry.getKey() + "_" + version);

                        // Order sets precedence. A live instance gives 1 even if other bundles
                        // depend on it. With no dependents, a version absent from useBundles gets
                        // 0. One present in useBundles stays at -1.
                        MRNInstance instance = MRNInstancePool.getPool().findInstance(bundleInfo.name, version);
                        if (instance != null) {
                            reason.reason = 1;
                        } else if (reason.mainBundles == null || reason.mainBundles.size() <= 0) {
                            boolean loaded = false;
                            for (MRNBundle bundle : useBundles) {
                                if (TextUtils.equals(bundle.name, bundleInfo.name)
                                        && TextUtils.equals(bundle.version, version)) {
                                    loaded = true;
                                    break;
                                }
                            }
                            if (!loaded) {
                                reason.reason = 0;
                            }
                        } else {
                            reason.reason = 2;
                        }
                        if (reportVersions == null) {
                            reportVersions = new ArrayList<>();
                        }
                        reportVersions.add(reason.toMap());
                    }
                    if (reportVersions != null) {
                        reportMap.put("versionList", reportVersions);
                    }
                    records.add(reportMap);
                }
            }
        }
        // Records are added to the shared dashboard tags, so the event carries the common fields
        // as well.
        Map<String, Object> message = MRNDashboard.createCommonTags();
        if (records.size() > 0) {
            message.put("records", records);
            message.put("haveMultiVersion", 1);
        } else {
            message.put("haveMultiVersion", 0);
        }
        // cleanType is passed through unchanged and is recorded even when no multi-version bundle
        // exists.
        message.put("cleanType", cleanType);
        if (Environments.isDebugEnabled()) {
            FLog.i("[MRNBundleReporter@reportMultiBundle]", "MultiBundles: " + message.toString());
        }
        Babel.q(new Log.Builder("")
                .tag("MRNBundleMultiVersion")
                .optional(message)
                .reportChannel("prism-report-mrn")
                .value(0L)
                .lv4LocalStatus(true)
                .build());
    }

    public static class ReportBundleInfo {
        String name;
        int type;
        List<String> versions;

        public ReportBundleInfo(String name, int type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Empty versions are ignored and duplicates are dropped. If every version is empty,
         * versions stays null.
         */
        public void addVersion(String version) {
            if (TextUtils.isEmpty(version)) {
                return;
            }
            if (versions == null) {
                versions = new ArrayList<>();
            }
            if (!versions.contains(version)) {
                versions.add(version);
            }
        }
    }

    public static class ReportMultiReason {
        // -1 在使用列表中
        // 0 未被使用，也不在使用列表中
        // 1 正在使用
        // 2 被其他bundle依赖
        int reason = -1;
        String version;
        List<String> mainBundles;

        public ReportMultiReason(String version) {
            this.version = version;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("version", version);
            map.put("reason", reason);
            // mainBundle is written only when there is at least one dependent bundle.
            if (mainBundles != null && mainBundles.size() > 0) {
                map.put("mainBundle", mainBundles);
            }
            return map;
        }

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "version=" + version +
                    "reason=" + reason +
                    "mainBundle=" + (mainBundles == null ? "" : mainBundles.toString());
        }
    }
}
