/*
 * Keeps one Pike connection per process for account config change notifications. start is gated by
 * the Horn user-account flag. It builds and starts the client once with a message receiver, then
 * asks to sync the change topic on every call. For each received batch, the first message's
 * payload is decoded as a UTF-8 version string and acknowledged with an RRPC message on its
 * channel. When that version is non-empty and differs from the current dynamic config version, a
 * forced config refresh follows.
 */
package com.meituan.passport.utils;

import android.text.TextUtils;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeClient;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.message.PikeRrpcMessage;
import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.common.utils.CollectionUtils;

import java.util.List;

public class PikeUtils {

    /**
     * Set before the client is built, so initPike's body runs at most once per process, even if
     * building the client fails.
     */
    private static volatile boolean initialized = false;


    private static volatile PikeUtils instance;

    /**
     * Does nothing until initPike has created the client. It is repeated on each start, and its
     * outcome is only logged.
     */
    private void subscribeConfigChange() {
        if (client == null) {
            return;
        }
        client.beginSync("account_config_change_notify", new CommonCallback() {
            @Override
            public void onFailed(final int errorCode, final String errorMessage) {
                LoganManager.logMessage("initPike#beginSync.onFailed", ",errorMessage:", errorMessage);
            }

            @Override
            public void onSuccess(final String message) {
                LoganManager.logMessage("initPike#beginSync.onSuccess", ",response:", message);
            }
        });
    }

    /**
     * Re-checks the Horn flag because it can change after start. Example: current version "12" and
     * payload "13" trigger refreshConfig(true). A payload of "12" or "" does nothing.
     */
    private void updateVersion(String version) {
        if (!HornUtils.isUserAccountEnabled()) {
            return;
        }

        String currentVersion = LoginDynamicConfigUtil.getInstance().getVersion();
        if (!TextUtils.isEmpty(version) && !TextUtils.equals(version, currentVersion)) {
            LoginDynamicConfigUtil.getInstance().refreshConfig(true);
        }
    }

    /**
     * Double-checked locking on the class, made reliable by the volatile instance field.
     */
    public static PikeUtils getInstance() {
        if (instance == null) {
            synchronized (PikeUtils.class) {
                if (instance == null) {
                    instance = new PikeUtils();
                }
            }
        }
        return instance;
    }

    private PikeClient client;

    private void initPike() {
        if (initialized) {
            return;
        }

        initialized = true;

        PikeConfig config = new PikeConfig.Builder()
                .setBzId2("pike.account.compass")
                .setAlias2(NetUtils.getAlias())
                .build();

        client = PikeClient.newClient(ContextSingleton.getContext(), config);
        //设置监听
        MessageReceiver receiver = new MessageReceiver() {
            @Override
            public void onMessagesReceived(List<PikeRecvMessage> messages) {
                // Only the first message of a batch is handled, and the rest are ignored.
                if (CollectionUtils.isEmpty(messages)) {
                    return;
                }
                PikeRecvMessage msg = messages.get(0);
                if (msg == null) {
                    return;
                }
                // If decoding fails, content stays empty, so updateVersion skips the refresh while
                // the acknowledgement below is still sent.
                String content = "";
                try {
                    content = new String(msg.getPayload(), "UTF-8");
                } catch (Exception e) {
                    LogUtil.failIfDebugException(e);
                }
                LoganManager.logMessage("initPike#onMessageReceived", ",version:", content);
                String channelId = msg.getChannel();
                // The acknowledgement goes out before the version check, so it does not depend on
                // whether a refresh happens.
                PikeRrpcMessage rrpcMsg = new PikeRrpcMessage(channelId);
                client.sendRrpcMessage(rrpcMsg);
                updateVersion(content);
            }
        };
        client.setMessageReceiver(receiver);
        //创建连接
        client.start();
    }

    /**
     * Safe to call repeatedly: initPike returns early after its first run, and only the sync
     * subscription is repeated.
     */
    public void start() {
        if (!HornUtils.isUserAccountEnabled()) {
            return;
        }
        this.initPike();
        this.subscribeConfigChange();
    }

    private PikeUtils() {
    }
}
