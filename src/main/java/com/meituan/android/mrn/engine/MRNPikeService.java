/*
 * Listens for pushed bundle-offline messages through a Pike client and removes the named bundle
 * version when a message targets this app. A shared singleton is created once; init checks the
 * rollback switch and then builds the client on a new thread. The client is built with a
 * single-thread executor and the offline biz id, registers this object as receiver, starts, and
 * begins syncing the offline group with this object as callback. Each received message passes
 * through handleOfflineMessage's filters and then gets an RRPC reply. pikeClient is assigned on
 * the init thread and read by the receive handler, so replies need init to have finished.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeClient;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.message.PikeRrpcMessage;
import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.config.horn.MRNBundleManageHornConfig;
import com.meituan.android.mrn.update.MRNBundleConfigManager;
import com.sankuai.android.jarvis.Jarvis;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRNPikeService implements MessageReceiver, CommonCallback {
    private static final String OFFLINE_INFO_TYPE = "offlineInfo";
    /**
     * Single worker thread passed to PikeConfig as the client's executor service.
     */
    private final ExecutorService pikeExecutor;
    private final String appName;
    private PikeClient pikeClient;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile MRNPikeService instance;
    private static final String OFFLINE_BIZ_NAME = "dd_bundle_offline";

    private MRNPikeService(String appName) {
        this.pikeExecutor = Jarvis.newSingleThreadExecutor("MRN-Pike-Push");
        this.appName = appName;
    }

    /**
     * Only the first call's appName is stored; later calls return that same instance and their
     * argument has no effect.
     */
    public static MRNPikeService getInstance(String appName) {
        if (instance == null) {
            synchronized (MRNPikeService.class) {
                if (instance == null) {
                    instance = new MRNPikeService(appName);
                }
            }
        }

        return instance;
    }

    // Handles each received message and replies to it over RRPC
    @Override
    public void onMessagesReceived(List<PikeRecvMessage> list) {
        // One catch wraps the whole loop, so a throw from a reply send skips every message after
        // it in the list.
        try {
            for (PikeRecvMessage msg : list) {
                handleOfflineMessage(msg);
                // The reply goes back on the received message's channel and is sent whatever
                // handleOfflineMessage decided, including when rollback or a filter made it return
                // early.
                PikeRrpcMessage rrpcResponse = new PikeRrpcMessage(msg.getChannel());
                rrpcResponse.setPayload("reply rrpc message!".getBytes());
                pikeClient.sendRrpcMessage(rrpcResponse);
            }
        } catch (Throwable e) {
            FLog.i("[MRNPikeService@onMessageReceived]", "catch exception:" + e.getMessage());
        }
    }

    /**
     * Filters run in order: rollback flag, group, dynamicAppType, target app, then name and
     * version; the first failing check returns without removing anything.
     */
    private void handleOfflineMessage(@NonNull PikeRecvMessage msg) {
        // 判断能力是否回滚
        if (MRNBundleManageHornConfig.INSTANCE.isPikeRollback()) {
            FLog.i("[MRNPikeService@handleMessage]", "Pike能力已回滚");
            return;
        }

        // 只处理bundle下线消息
        if (msg == null || !TextUtils.equals(OFFLINE_INFO_TYPE, msg.getGroup())) {
            return;
        }

        try {
            // 拿到bundle信息
            String s = new String(msg.getPayload());
            // A payload that is not valid JSON throws here and ends in the catch below with only a
            // log.
            JSONObject msgJson = new JSONObject(s);

            // 判断通道是否匹配
            boolean typeMatches;
            String type = msgJson.optString("dynamicAppType");
            typeMatches = TextUtils.equals("mrn", type);
            if (!typeMatches) {
                FLog.i("[MRNPikeService@handleMessage]", "dynamicAppType != mrn, dynamicAppType:" + type);
                return;
            }

            boolean appNameMatches;
            // 判断推送消息是否是发给此App的
            appNameMatches = isMessageForThisApp(msgJson);
            if (!appNameMatches) {
                FLog.i("[MRNPikeService@handleMessage]", "message not match target, content:" + msgJson.toString());
                return;
            }

            // 判断是否需要下线bundle
            boolean needOfflineBundle;
            String bundleName = msgJson.optString("name");
            String bundleVersion = msgJson.optString("version");
            // Both fields must be non-empty; for example name "foo" with version "" is logged and
            // dropped.
            needOfflineBundle = !TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(bundleVersion);
            if (!needOfflineBundle) {
                FLog.i("[MRNPikeService@handleMessage]", "name or version is empty, name:" + bundleName + " version:" + bundleVersion );
                return;
            }

            // Removal is handed to MRNBundleManager together with the current bundle list from
            // MRNBundleConfigManager and the pushed name and version.
            FLog.i("[MRNPikeService@handleMessage]", "收到 Pike bundle 下线消息: " + s);
            // 下线 bundle
            MRNBundleManager.sharedInstance().removeBundleAndInstanceIfNeed(
                    MRNBundleConfigManager.getBundles(), bundleName, bundleVersion, "[MRNPikeService@handleMessage]");
        } catch (Throwable e) {
            FLog.i("[MRNPikeService@handleMessage]", "catch exception:" + e.getMessage());
        }
    }

    /**
     * Returns at once after starting the thread; pikeClient stays null until initPushService
     * completes there.
     */
    public void init(final Context context) {
        // 判断能力是否回滚
        if (MRNBundleManageHornConfig.INSTANCE.isPikeRollback()) {
            FLog.i("[MRNPikeService@init]", "Pike能力已回滚");
            return;
        }
        Jarvis.newThread("MRN-Pike-Init", new Runnable() {
            @Override
            public void run() {
                initPushServiceInThread(context);
            }
        }).start();
    }

    private void initPushServiceInThread(final Context context) {
        initPushService(context);
    }

    private void initPushService(Context context) {
        PikeConfig pikeConfig = new PikeConfig.Builder().setExecutorService2(this.pikeExecutor).setBzId2(OFFLINE_BIZ_NAME).build();
        pikeClient = PikeClient.newClient(context, pikeConfig);
        pikeClient.setMessageReceiver(this);
        pikeClient.start();
        // The sync group is OFFLINE_INFO_TYPE, the same value handleOfflineMessage compares with
        // each message's group, and its result is reported to onSuccess or onFailed.
        pikeClient.beginSync(OFFLINE_INFO_TYPE, this);

        FLog.i("[MRNPikeService@initPushService]", "Pike初始化配置完成");
    }

    /**
     * platformList must hold "Android" exactly (case-sensitive) before appList is checked against
     * appName ignoring case. Example: platformList ["iOS","Android"], appList ["Group"] and
     * appName "group" gives true. A missing platformList gives false; a missing appList makes
     * getJSONArray throw, which the catch turns into false. An empty appName never matches.
     */
    private boolean isMessageForThisApp(JSONObject msgJson) {
        try {
            boolean appNameMatches = false;

            JSONArray platformArr = msgJson.optJSONArray("platformList");
            if (platformArr != null) {
                for (int i = 0; i < platformArr.length(); i++) {
                    if (TextUtils.equals("Android", platformArr.getString(i))) {
                        appNameMatches = true;
                        break;
                    }
                }
            }
            if (!appNameMatches) {
                return false;
            }


            JSONArray appArr = msgJson.getJSONArray("appList");
            for (int i = 0; i < appArr.length(); i++) {
                String msgAppName = appArr.getString(i);
                if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase(msgAppName)) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            FLog.i("[MRNPikeService@matchMessageApp]", "catch exception:" + e.getMessage());
            return false;
        }
    }

    @Override
    public void onFailed(final int errorCode, final String errorMessage) {
        // Only logs the failure; nothing here retries the sync.
        FLog.i("[MRNPikeService@onFailed]", "Pike onFailed, errorCode:" + errorCode+", errorMessage:" + errorMessage );
    }

    @Override
    public void onSuccess(final String result) {
        // Only logs the success response.
        FLog.i("[MRNPikeService@onSuccess]", "Pike onSuccess, response:" + result);
    }
}
