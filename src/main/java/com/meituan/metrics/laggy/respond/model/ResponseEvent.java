/*
 * Records one page response-time measurement and serializes it for reporting under a fixed metric
 * name. The constructor fills in page details according to a remote config switch, while duration
 * is left at zero for the caller to set. The event becomes reportable only after that.
 */
package com.meituan.metrics.laggy.respond.model;

import android.app.Activity;

import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEvent extends AbstractEvent {

    public String pageName; //页面名称
    public String pageNickname; //  页面别名
    public String pageBundle; //  页面所属 bundle
    public String techStack; //页面技术栈
    public String gatherSource; //数据来源
    public long duration; // 响应时长 ms
    public long startTime;
    public boolean reported = false;

    /**
     * When page info is disabled, only the passed tech stack is kept. When it is enabled, the
     * passed techStack is ignored and derived from the activity instead. A null activity leaves
     * techStack, bundle, nickname and source all null.
     */
    public ResponseEvent(long startTime, String pageName, String techStack, Activity activity,String pageTag, String source) {
        this.startTime = startTime;
        this.pageName = pageName;
        if (!MetricsRemoteConfigManager.getInstance().isPageInfoEnabled()) { // 未开启时，直接使用传入的技术栈
            this.techStack = techStack;
            return;
        }
        if (activity == null) {
            return;
        }
        this.techStack = AppUtils.getTechStack(activity);
        pageBundle = AppUtils.getPageBundle(activity,this.techStack,pageTag);
        pageNickname = AppUtils.getPageNickname(activity,this.techStack,pageTag);
        this.gatherSource = source;
    }

    /**
     * Fields are nested under a "metrics" object. Null values such as pageBundle are dropped,
     * since JSONObject.put with null removes the key.
     */
    @Override
    protected void fillJson(JSONObject metrics) throws JSONException {

        JSONObject realmetrics = new JSONObject();
        realmetrics.put("pageName", pageName);
        realmetrics.put("techStack", techStack);
        realmetrics.put("responseTime", duration);
        realmetrics.put("gatherSource",gatherSource);
        realmetrics.put("pageBundle", pageBundle);
        realmetrics.put("pageNickname", pageNickname);
        metrics.put("metrics", realmetrics);

    }

    @Override
    public String getCategory() {
        return "metricx.response.duration";
    }

    @Override
    public String getName() {
        return "metricx.response.duration";
    }

    @Override
    public double getValue() {
        return this.duration;
    }

    @Override
    public String getDetail() {
        return this.pageName;
    }

    /**
     * Duration defaults to 0, so an event whose duration was never set is not reported.
     */
    @Override
    public boolean isReportable() {
        return duration > 0;
    }

}
