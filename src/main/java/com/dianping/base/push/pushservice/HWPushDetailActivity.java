/*
 * Short-lived activity that handles a tap on a push notification from one of several vendor
 * channels and then finishes. onCreate branches on the intent action. The Xiaomi and
 * click-notification actions handle the tap themselves and return early. The OPPO action and any
 * other action produce a URI whose detail query parameter is parsed into a view intent and click
 * statistics. Statistics go through StatisticsHelper, either directly or on the ThreadUtils
 * executor.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.util.IntentUtil;
import com.dianping.base.push.pushservice.util.ThreadUtils;
import com.dianping.base.push.pushservice.xiaomi.XiaomiRedirectInterface;

import org.json.JSONObject;

/**
 * 处理各厂商推送通知点击的跳转
 */

public class HWPushDetailActivity extends Activity {

    private static final String OPPO_PUSH_ACTION = "dpmtpush.action.oppopush";
    private static final String XIAOMI_PUSH_ACTION = "dpmtpush.action.xiaomipush";
    private static final String CLICK_NOTIFICATION_ACTION = "com.dianping.dpmtpush.CLICK_NOTIFICATION";
    private static final String TAG = "HWPushDetailActivity";
    private static final String REDIRECT_CLASS_NAME = "com.dianping.xiaomipush.XiaomiMessageRedirectImpl";
    /**
     * Public and static so another class can register itself here. While it stays null, a Xiaomi
     * tap only finishes the activity.
     */
    public static XiaomiRedirectInterface xiaomiRedirect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = null;
        // Any throwable in the branch logic is caught below and only logged, for example a missing
        // detail extra, a null action or a null data URI. The activity then finishes without
        // launching anything.
        try {
            Intent i = getIntent();
            String action = i.getAction();

            Uri uri = null;
            android.util.Log.d(HWPushDetailActivity.class.getSimpleName(), action);
            if(action.equals(OPPO_PUSH_ACTION)) {
                Bundle extras = i.getExtras();
                logBundleExtras(extras);
                String details = extras.get("detail").toString();

                // The detail extra is decoded and then encoded again as a query parameter, so the
                // shared code below reads it with getQueryParameter, as it does for any other
                // channel's URI.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("dpmtpush").appendPath("push");
                builder.appendQueryParameter("detail", Uri.decode(details));
                uri = builder.build();

                StatisticsHelper.getInstance(getApplicationContext()).reportEvent("b_group_vk6crmzi_mv", uri.toString());
            } else if (XIAOMI_PUSH_ACTION.equals(action)) {
                try {
                    if (xiaomiRedirect == null) {
                        // 加载实现类，由其静态初始化注册 xiaomiRedirect
                        Class.forName(REDIRECT_CLASS_NAME);
                    }
                    // 再次校验
                    XiaomiRedirectInterface redirect = xiaomiRedirect;
                    if (redirect != null) {
                        redirect.handleTransitJump(this, i);
                    }
                } catch (Throwable e) {
                    Log.error(TAG, e.toString());
                }
                // This branch finishes here whether or not a redirect ran.
                finish();
                return;
            } else if (action.equals(CLICK_NOTIFICATION_ACTION)) {
                Intent clickIntent = new Intent(Intent.ACTION_VIEW);
                String url = i.getStringExtra("url");
                // An empty or missing url ends the tap with no navigation and no statistics.
                if(TextUtils.isEmpty(url)) {
                    Log.debug(TAG, CLICK_NOTIFICATION_ACTION + " is null");
                    finish();
                    return;
                }
                clickIntent.setData(Uri.parse(url));
                // Statistics with code 201 are sent only when some activity can handle the URL.
                // The intent is limited to this app's package and flagged with fromPushMsg.
                if (IntentUtil.isIntentAvailable(this, clickIntent)) {
                    try {
                        String jsonMsg = i.getStringExtra("jsonMsg");
                        sendPushStatistics(this, 201, jsonMsg);
                        clickIntent.setPackage(getPackageName());
                        clickIntent.putExtra("fromPushMsg", true);
                        startActivity(clickIntent);
                    } catch (Throwable e) {
                        Log.error(TAG, e.toString());
                    }
                }
                finish();
                return;
            } else {
                uri = i.getData();
                StatisticsHelper.getInstance(getApplicationContext()).reportEvent("b_group_vk6crmzi_mv", uri.toString());
            }

            android.util.Log.i(HWPushDetailActivity.class.getSimpleName(), uri.toString());

            String details = uri.getQueryParameter("detail");

            if (!TextUtils.isEmpty(details)) {
                JSONObject jsonObject = null;
                JSONObject detailJsonObject = new JSONObject();
                Intent viewIntent = null;
                try {
                    jsonObject = new JSONObject(details);

                    JSONObject json = null;
                    // The payload may wrap its fields in a nested detail object; otherwise the top
                    // level holds them.
                    if (jsonObject.has("detail")) {
                        json = jsonObject.getJSONObject("detail");
                    } else {
                        json = jsonObject;
                    }
                    String notificationUrl = json.getString("url");
                    // getString throws when url is absent, which leaves viewIntent null. Only an
                    // empty url falls back to the environment's default URL.
                    if(TextUtils.isEmpty(notificationUrl)) {
                        notificationUrl = Push.pushEnvironment.getNotificationUrl();
                    }

                    viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationUrl));
                    viewIntent.setPackage(getPackageName());
                    detailJsonObject.put("groupid", json.optString("groupid", ""));
                    detailJsonObject.put("pushmsgid", json.optString("pushmsgid", ""));
                    // pushchannel defaults to 4 here, whereas sendPushStatistics defaults it to 1.
                    detailJsonObject.put("type", json.optInt("pushchannel", 4));

                } catch (Exception e) {
                    android.util.Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
                }
                // Statistics are sent even when parsing failed, carrying whatever fields were set
                // before the failure. The send runs on a background executor with the application
                // context.
                final JSONObject statisticsJson = detailJsonObject;
                final Context appContext = getApplicationContext();
                final String uriString = uri.toString();
                ThreadUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String clickProtocol = StatisticsProtocol.buildStatisticsWithUri(appContext, 201, statisticsJson, uriString);
                        StatisticsHelper.getInstance(appContext).sendStatistics(clickProtocol);
                    }
                });
                target = viewIntent;
            } else {
                StatisticsHelper.getInstance(getApplicationContext()).reportEvent("b_group_877diobi_mv", "");
            }
        } catch (Throwable e) {
            Log.error(TAG, e.toString());
        }

        // Launches only when a parsed view intent exists and some activity resolves it, and launch
        // errors are only logged. finish runs after every path through onCreate that reaches this
        // point.
        if (target != null && IntentUtil.isIntentAvailable(this, target)) {
            try {
                startActivity(target);
            } catch (Throwable e) {
                Log.error(TAG, e.toString());
            }
        }
        finish();
    }

    /**
     * Debug-logs each extra as its key, its value and the value's class name.
     */
    private void logBundleExtras(Bundle bundle) {
        if(bundle != null) {
            for(String key : bundle.keySet()) {
                Object value = bundle.get(key);
                android.util.Log.d(HWPushDetailActivity.class.getSimpleName(), String.format("%s %s (%s)",
                        new Object[]{key, value.toString(), value.getClass().getName()}));
            }
        }
    }

    /**
     * 发送推送统计
     */
    private void sendPushStatistics(Context context, int pushType, String jsonMsg) {
        // Runs on the calling thread. A null or malformed jsonMsg is logged, and the event is
        // still sent with an empty statistics object.
        JSONObject statisticsJsonObject = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(jsonMsg);
            statisticsJsonObject.put("groupid", jsonObject.optString("groupid", ""));
            statisticsJsonObject.put("pushmsgid", jsonObject.optString("pushmsgid", ""));
            statisticsJsonObject.put("type", jsonObject.optInt("pushchannel", 1));
        } catch (Exception e) {
            android.util.Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
        }
        String clickProtocol = StatisticsProtocol.buildStatistics(context.getApplicationContext(), pushType, statisticsJsonObject);
        StatisticsHelper.getInstance(context.getApplicationContext()).sendStatistics(clickProtocol);
    }
}
