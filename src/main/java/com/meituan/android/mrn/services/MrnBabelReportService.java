/*
 * Validates a report request, adds page and bundle details from the running React instance to its
 * options, and hands the result to Babel as one log entry. The checks run in a fixed order:
 * feature switch, tag, options, then engine state when a React context is given. Each failing
 * check logs a reason and returns FAIL before anything is sent. Without a React context the report
 * still goes out, carrying only the caller's options plus the container name and environment.
 */
package com.meituan.android.mrn.services;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.base.service.IMrnService;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportParam;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportParamExtra;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportResult;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.utils.MRNEngineUtils;

import java.util.HashMap;
import java.util.Map;

public class MrnBabelReportService implements IMrnService<MrnBabelReportParam<MrnBabelReportParamExtra>, MrnBabelReportResult<?>> {
    static final String LOG_TAG = "MrnBabelReportService";
    static final String DEFAULT_REPORT_CHANNEL = "prism-report-mrn";
    static final String CONTAINER_NAME = "MRN";

    @Override
    public MrnBabelReportResult<?> invoke(MrnBabelReportParam<MrnBabelReportParamExtra> param) {
        if (param == null) {
            FLog.i(LOG_TAG, "invoke: param为null");
            return MrnBabelReportResult.FAIL;
        }
        // An empty horn key skips the switch check, while a non-empty key must map to Boolean
        // true; a missing value (null) counts as switched off.
        if (!TextUtils.isEmpty(param.getHornKey())) {
            Boolean enabled = MRNFeatureConfigManager.instance.get(param.getHornKey(), Boolean.class);
            if(enabled == null || !enabled){
                FLog.i(LOG_TAG, "invoke: Horn关闭");
                return MrnBabelReportResult.FAIL;
            }
        }
        if (TextUtils.isEmpty(param.getTag())) {
            FLog.i(LOG_TAG, "invoke: Tag参数非法");
            return MrnBabelReportResult.FAIL;
        }
        String channel;
        // Falls back to the default channel when none is given, so an empty channel never fails
        // the call.
        if (!TextUtils.isEmpty(param.getChannel())) {
            channel = param.getChannel();
        } else {
            channel = DEFAULT_REPORT_CHANNEL;
        }
        if (param.getOptions().size() == 0) {
            FLog.i(LOG_TAG, "invoke: Options参数非法");
            return MrnBabelReportResult.FAIL;
        }
        // Copies the options so the keys added below go into a new map rather than the caller's;
        // keys put later replace option keys of the same name, e.g. an option "env" is overwritten
        // by the environment value.
        Map<String, Object> feedsMap = new HashMap<>(param.getOptions());
        if (param.getReactContext() != null) {
            MRNInstance instance = MRNEngineUtils.findApplicationInstance(param.getReactContext());
            if (instance == null) {
                FLog.i(LOG_TAG, "invoke: 引擎状态异常");
                return MrnBabelReportResult.FAIL;
            }
            MRNBundle bundle = instance.bundle;
            if (bundle == null) {
                FLog.i(LOG_TAG, "invoke: 引擎状态异常");
                return MrnBabelReportResult.FAIL;
            }
            Activity curActivity = param.getReactContext().getCurrentActivity();
            String url;
            // With no current activity or intent the URL is an empty string; Intent.getDataString
            // can still give null when the intent carries no data.
            if (curActivity == null || curActivity.getIntent() == null) {
                url = "";
            } else {
                url = curActivity.getIntent().getDataString();
            }
            feedsMap.put("portal_url", url);
            feedsMap.put("component_name", instance.componentName);
            feedsMap.put("bundle_name", bundle.name);
            feedsMap.put("bundle_version", bundle.version);
            feedsMap.put("mrn_version", bundle.rnVersion);
        }
        feedsMap.put("containerName", CONTAINER_NAME);
        feedsMap.put("env", Environments.getEnv());
        FLog.i(LOG_TAG, "invoke: channel->" + channel + ", tag->" + param.getTag());
        Babel.report(new Log.Builder("")
                .tag(param.getTag())
                .optional(feedsMap)
                .reportChannel(channel)
                .build());
        // SUCCESS only means the entry was passed to Babel; no delivery result is checked.
        return MrnBabelReportResult.SUCCESS;
    }
}
