/*
 * Implements page tracking on top of Statistics. Labels are kept per page key in the PageInfo
 * val-lab, with the channel stored under "channel". onPageStart and onPageEnd write automatic page
 * view and disappear events, gated by the auto PV and PD flags. They turn the "custom" label into
 * JSON, add the intent host as "scheme", and time the page through pageStartTime. pageView and
 * pageDisappear are the manual pair: pageView replaces the stored labels, and pageDisappear reuses
 * them when given no user info.
 */
package com.dianping.diting;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.report.ReportStrategyController;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
class PageStatisticsImpl extends PageStatistics {

    PageStatisticsImpl() {
        // Maps each page key to its start time in milliseconds. An entry is added in onPageStart
        // and removed in onPageEnd.
        pageStartTime = new HashMap<>();
    }

    @Override
    public void onPageStart(@NonNull Context context) {
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        // When auto PV is off, nothing is written and no start time is recorded.
        if (Statistics.isAutoPVEnabled(pageInfoKey)) {
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
            HashMap<String, Object> util_val_lab = new HashMap<>();
            String cat = "";
            if (pageInfo != null) {
                // The labels are copied, so edits below reach the stored labels only through the
                // explicit remove calls.
                util_val_lab.putAll(pageInfo.getValLab());

                if (util_val_lab.containsKey(CUSTOM_KEY)) {
                    Object custom = util_val_lab.get(CUSTOM_KEY);
                    // A Map custom label becomes a JSONObject of its non-null values as strings.
                    // If every value is null, the Map is left in place, and the Activity branch
                    // later replaces it.
                    if (custom instanceof Map) {
                        // 转成json进入
                        try {
                            JSONObject json = new JSONObject();
                            Set<String> keys = ((Map) custom).keySet();
                            for (String key : keys) {
                                Object value = ((Map) custom).get(key);
                                if (value == null) {
                                    continue;
                                }
                                json.put(key, value.toString());
                            }
                            if (json.length() > 0) {
                                util_val_lab.put(CUSTOM_KEY, json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!(custom instanceof JSONObject)) {
                        // 不是我们想要的类型，删掉
                        util_val_lab.remove(CUSTOM_KEY);
                        // A custom label that is neither a Map nor a JSONObject is dropped from
                        // both the copy and the stored labels.
                        pageInfo.getValLab().remove(CUSTOM_KEY);
                    }
                }

                // The channel is taken out, so it is not reported as a label. It becomes the
                // page's category and selects the channel below.
                Object catObj = util_val_lab.remove(CHANNEL_KEY);
                if (catObj != null) {
                    cat = catObj.toString();
                }
                pageInfo.setCategory(cat);
            }

            // Only activities get a scheme: the host of the intent's data URI, or "" if there is
            // none. It is added to the custom JSON, and a new JSONObject is created when custom is
            // not one.
            if (context instanceof Activity) {
                String scheme = "";
                Activity activity = (Activity) context;
                if (activity.getIntent().getData() != null) {
                    scheme = activity.getIntent().getData().getHost();
                }
                Object customObj = util_val_lab.get(CUSTOM_KEY);
                JSONObject customJson;
                if (!(customObj instanceof JSONObject)) {
                    customJson = new JSONObject();
                } else {
                    customJson = (JSONObject) customObj;
                }
                try {
                    customJson.put("scheme", scheme);
                    util_val_lab.put(CUSTOM_KEY, customJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(cat)) {
                Statistics.getChannel().writeAutoPageView(pageInfoKey, util_val_lab);
            } else {
                Statistics.getChannel(cat).writeAutoPageView(pageInfoKey, util_val_lab);
            }
            // Recorded only on this enabled path, so onPageEnd adds a duration only after an
            // enabled start.
            pageStartTime.put(pageInfoKey, System.currentTimeMillis());
        }
    }

    @Override
    public void onPageEnd(@NonNull Context context) {
        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        // When auto PD is off, nothing is written, no counters are saved and any start time is
        // kept.
        if (Statistics.isAutoPDEnabled(pageInfoKey)) {

            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
            HashMap<String, Object> util_val_lab = new HashMap<>();
            String cat = "";
            if (pageInfo != null) {
                util_val_lab.putAll(pageInfo.getValLab());
                // The stored labels are cleared after they are copied, so labels do not carry over
                // to the next page start.
                pageInfo.clearValLab();
                Object catObj = util_val_lab.remove(CHANNEL_KEY);
                if (catObj != null) {
                    cat = catObj.toString();
                }
            }
            if (pageStartTime.containsKey(pageInfoKey)) {
                // Example: a start at 1000 and an end at 4500 give "3500". The entry is removed,
                // so a second onPageEnd reports no duration.
                util_val_lab.put("duration", String.valueOf(System.currentTimeMillis() - pageStartTime.get(pageInfoKey)));
                pageStartTime.remove(pageInfoKey);
            }
            if (TextUtils.isEmpty(cat)) {
                Statistics.getChannel().writeAutoPageDisappear(pageInfoKey, util_val_lab);
            } else {
                Statistics.getChannel(cat).writeAutoPageDisappear(pageInfoKey, util_val_lab);
            }
            // Saves the report counters after each automatic page disappear, using the application
            // context.
            ReportStrategyController.saveCounterToCache(context.getApplicationContext());
        }

    }

    @Override
    public void setPageName(@NonNull Context context, String name) {

        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        // Leaves the current name in place when the new one is null or empty.
        if (!TextUtils.isEmpty(name)) {
            Statistics.resetPageName(pageInfoKey, name);
        }
    }

    @Override
    public void setPageUserInfo(@NonNull Context context, DTUserInfo userinfo) {

        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        // Null user info does nothing.
        if (userinfo == null) {
            return;
        }
        HashMap<String, Object> util_val_lab = new HashMap<>();
        userinfo.toMap(util_val_lab);
        // The channel is stored as a label so that onPageStart, onPageEnd and pageDisappear can
        // pick it out again.
        if (!TextUtils.isEmpty(userinfo.getChannel())) {
            util_val_lab.put(CHANNEL_KEY, userinfo.getChannel());
        }
        Statistics.setValLab(pageInfoKey, util_val_lab);
    }

    @Override
    public void setAutoPageEnabled(@NonNull Context context, boolean enabled) {

        String pageInfoKey = AppUtil.generatePageInfoKey(context);
        // The three flags always change together, so auto PV and auto PD stay matched.
        if (enabled) {
            Statistics.enablePageIdentify(pageInfoKey);
            Statistics.enableAutoPV(pageInfoKey);
            Statistics.enableAutoPD(pageInfoKey);
        } else {
            Statistics.disablePageIdentify(pageInfoKey);
            Statistics.disableAutoPV(pageInfoKey);
            Statistics.disableAutoPD(pageInfoKey);
        }
    }


    @Override
    public void pageView(@NonNull Object pageObject, @NonNull String pageName, DTUserInfo userinfo) {

        String pageInfoKey = AppUtil.generatePageInfoKey(pageObject);
        // The name is registered and reset before the view is written, so the event carries this
        // name.
        Statistics.addPageInfo(pageInfoKey, pageName);
        Statistics.resetPageName(pageInfoKey, pageName);

        HashMap<String, Object> userinfoMap = new HashMap<>();
        String cat = null;
        if (userinfo != null) {
            userinfo.toMap(userinfoMap);
            cat = userinfo.getChannel();
        }
        // The channel label is added only after the write, so it is stored but not reported with
        // this view.
        if (TextUtils.isEmpty(cat)) {
            Statistics.getChannel().writePageView(pageInfoKey, pageName, userinfoMap);
        } else {
            Statistics.getChannel(cat).writePageView(pageInfoKey, pageName, userinfoMap);
            userinfoMap.put(CHANNEL_KEY, cat);
        }

        // Old labels are cleared before this view's labels are stored, so nothing from an earlier
        // view remains.
        PageInfoManager.getInstance().getPageInfo(pageInfoKey).clearValLab();
        Statistics.setValLab(pageInfoKey, userinfoMap);

    }


    @Override
    public void pageDisappear(@NonNull Object pageObject, String pageName, DTUserInfo userinfo) {

        String cat = null;
        HashMap<String, Object> userinfoMap = new HashMap<>();
        String pageInfoKey = AppUtil.generatePageInfoKey(pageObject);
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        // Given user info takes precedence, and the stored labels are left untouched in that case.
        if (userinfo != null) {
            userinfo.toMap(userinfoMap);
            cat = userinfo.getChannel();
        } else {
            if (pageInfo != null) {
                userinfoMap.putAll(pageInfo.getValLab());
                // Stored labels are consumed here, so a second pageDisappear without user info
                // reports none.
                pageInfo.clearValLab();
                Object catObj = userinfoMap.remove(CHANNEL_KEY);
                if (catObj != null) {
                    cat = catObj.toString();
                }
            }
        }

        if (TextUtils.isEmpty(cat)) {
            Statistics.getChannel().writePageDisappear(pageInfoKey, pageName, userinfoMap);
        } else {
            Statistics.getChannel(cat).writePageDisappear(pageInfoKey, pageName, userinfoMap);
        }
    }

    /**
     * Label keys shared by the methods above. The channel label is always removed before
     * reporting.
     */
    private static final String CUSTOM_KEY = "custom";
    private static final String CHANNEL_KEY = "channel";
    private HashMap<String, Long> pageStartTime;
}
