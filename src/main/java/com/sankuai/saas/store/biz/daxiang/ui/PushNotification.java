/*
 * Turns received IM messages into system notifications with an audio alert. onReceived logs every
 * batch. While enabled, it keeps the first message with status 7 per peer outside the open chat
 * and runs these through an Rx pipeline: each message's peer display info is queried, the text is
 * built from the message summary, then the notification is shown and the sound played. When the
 * user optimization flag is on, profiles from NotificationUtil and the cached shop name and avatar
 * are first folded into the notification and into a chat page config carried in the push URL.
 */
package com.sankuai.saas.store.biz.daxiang.ui;

import android.net.Uri;
import android.util.LongSparseArray;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.Channel;
import com.sankuai.saas.store.biz.daxiang.IMBizConfig;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.api.ChatPageConfig;
import com.sankuai.saas.store.biz.daxiang.api.v2.CUserInfoResp;
import com.sankuai.saas.store.biz.daxiang.manager.IMPoiPubInfoCacheManager;
import com.sankuai.saas.store.biz.daxiang.model.CustomMessage;
import com.sankuai.saas.store.biz.daxiang.model.IMAudioConfig;
import com.sankuai.saas.store.biz.daxiang.model.IMAudioHornConfig;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.chatbridge.UIMessageHandler;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;

public class PushNotification implements IMClient.ReceiveMessageListener {

    /**
     * Mutable carrier filled step by step: fetchNotificationInfo sets names and ids,
     * enrichNotification may overwrite names and sets the page config, and fillNotificationContent
     * sets the uuid, session key and text.
     */
    public static class Notification {
        private String content;
        private String userName;
        private String title;
        private String msgUuid;
        public String sessionId;
        private long category;
        private long channel;
        private long appId;
        private long chatId;
        private long peerUid;
        private String chatPageConfigJson;
        private IMMessage message;
    }

    /**
     * Checked both on receipt and in registerListener. setEnabled is the path that keeps the flag
     * and the listener registration in step.
     */
    private boolean enabled = true;

    /**
     * The result is ordered by peer uid, not by arrival, because LongSparseArray keeps its keys
     * sorted. For example, peers 9 then 4 come out as 4 then 9.
     */
    private List<IMMessage> dedupeByPeer(List<IMMessage> messages) {
        List<IMMessage> list = new ArrayList<>();
        LongSparseArray<IMMessage> map = new LongSparseArray<>();
        SessionId currentSession = SessionCenter.getInstance().getCurrentSessionId();
        // first message with status 7 per peer, skipping the chat currently open
        for (IMMessage message : messages) {
            if (message.getMsgStatus() != 7) {
                continue;
            }
            if (currentSession != null && message.getChatId() == currentSession.getChatId()) {
                continue;
            }
            // A later message from a peer that is already kept is dropped, so each peer gets at
            // most one notification per batch.
            if (map.get(message.getPeerUid()) != null) {
                continue;
            }
            map.put(message.getPeerUid(), message);
        }
        for (int i = 0, l = map.size(); i < l; i++) {
            list.add(map.valueAt(i));
        }
        return list;
    }

    /**
     * Both branches subscribe without keeping the subscription. Errors in the per-notification
     * chain are swallowed by onErrorResumeNext, so one failure ends that batch's pipeline quietly.
     */
    private void handleMessages(List<IMMessage> messages) {
        if (IMBizConfig.getInstance().isImUserOptimizationEnabled(false)) {
            NotificationUtil.fetchUserInfos(messages)
                    .flatMap(it -> buildNotificationFlow(messages, it))
                    .subscribe();
        } else {
            Observable.from(messages)
                    .flatMap(this::toNotificationObservable)
                    .serialize()
                    .map(this::fillNotificationContent)
                    .doOnNext(this::sendNotification)
                    .doOnNext(this::playAudioAlert)
                    .onErrorResumeNext(Observable.empty())
                    .subscribe();
        }
    }

    /**
     * Because of the flatMap, the message list is processed only once the profile map arrives. An
     * empty map from a failed fetch still leads to notifications, just without profile names.
     */
    private Observable buildNotificationFlow(List<IMMessage> messages, Map<String, CUserInfoResp> userInfos) {
        return Observable.from(messages)
                .flatMap(this::toNotificationObservable)
                .serialize()
                .flatMap(it -> enrich(userInfos, it))
                .map(this::fillNotificationContent)
                .doOnNext(this::sendNotification)
                .doOnNext(this::playAudioAlert)
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * A found profile overrides the UI-info names and supplies the left name and avatar. Without
     * one, the page title falls back to the name already on the notification. The shop name
     * lookup, then the avatar lookup, complete the config before it is serialized.
     */
    private Observable<Notification> enrichNotification(Map<String, CUserInfoResp> userInfos, Notification notification) {
        CUserInfoResp userInfo = NotificationUtil.findUserInfo(userInfos, notification.message);
        ChatPageConfig config = new ChatPageConfig();
        config.nickNameVisibility = 1;
        config.avatarVisibility = 1;
        if (userInfo != null) {
            notification.userName = userInfo.userName;
            notification.title = userInfo.userName;
            config.leftNickName = userInfo.userName;
            config.title = userInfo.userName;
            config.leftAvatar = userInfo.userAvatar;
        } else {
            config.title = notification.userName;
        }
        return IMPoiPubInfoCacheManager.getInstance().getPoiName(notification.chatId)
                .flatMap(name -> setRightNickName(config, notification, name));
    }

    private void fetchNotificationInfo(IMMessage message, Emitter<? super Notification> emitter) {
        // Emits exactly once, from the callback, and then completes. With no UI info, the
        // channel's default sender and title are used instead.
        IMKit.getInstance().queryUIInfo(message.getChannel(), message.getPeerUid(), 1, new IMClient.OperationCallback<UIInfo>(){
            @Override
            public void onResult(UIInfo uiInfo) {
                Notification notification = new Notification();
                if (uiInfo != null) {
                    notification.userName = uiInfo.name;
                    notification.title = uiInfo.name;
                } else {
                    Channel channel = Channel.findChannel(message.getChannel());
                    notification.userName = channel.getDefaultSender();
                    notification.title = channel.getDefaultTitle();
                }
                notification.message = message;
                notification.appId = message.getFromAppId();
                notification.category = message.getCategory();
                notification.channel = message.getChannel();
                notification.chatId = message.getChatId();
                notification.peerUid = message.getPeerUid();
                emitter.onNext(notification);
                emitter.onCompleted();
            }
        });
    }

    /**
     * Adapts the callback lookup into an Observable. BackpressureMode.LATEST keeps only the newest
     * item if the subscriber falls behind, which matters little here since only one item is
     * emitted.
     */
    private Observable<Notification> toNotificationObservable(IMMessage message) {
        return Observable.create(
                (emitter)-> fetchNotificationInfo(message, emitter), Emitter.BackpressureMode.LATEST);
    }

    private String buildPushUrl(Notification notification) {
        return String.format(Locale.CHINA, "%s://outside/push?"
                        + "target=%s://chat&chatId=%d&uid=%d&channel=%d&appId=%d&category=%d&title=%s&_storeId=%s&chatPageConfig=%s",
                SaContext.getAppName(),
                SaContext.getAppName(),
                notification.chatId,
                notification.peerUid,
                notification.channel,
                notification.appId,
                notification.category,
                Uri.encode(notification.userName),
                BundlePlatform.getService(TrantorAccountService.class).getStoreId(),
                notification.chatPageConfigJson);
    }

    /**
     * Gives 3 only for a category 3 message that was not sent by the current user. Every other
     * case gives 1.
     */
    private int getNotificationType(IMMessage message) {
        return message.getCategory() == 3
                && message.getFromUid() != IMUIManager.getInstance().getCurrentUid() ? 3 : 1;
    }

    /**
     * Runs before the enabled check, so received messages are logged even while notifications are
     * off. An offline batch adds one event carrying the batch size, on top of one event per
     * message.
     */
    private void logReceivedMessages(List<IMMessage> messages, boolean isOfflineMsg) {
        if (isOfflineMsg) {
            BundlePlatform.getService(CodeLogService.class)
                    .obtainMessage()
                    .setScene("daxiang")
                    .setModule("offline_session")
                    .setEvent("offline")
                    .setReportValue(messages.size())
                    .setLevel(1)
                    .setType(0)
                    .report();
        }
        for (IMMessage message : messages) {
            BundlePlatform.getService(CodeLogService.class)
                    .obtainMessage()
                    .setScene("daxiang")
                    .setModule("session")
                    .setEvent("receive")
                    .putValue("type", message.getMsgType())
                    .setLevel(1)
                    .setType(0)
                    .report();
        }
    }

    /**
     * Last step of the config chain: the config is complete only here, so this is where it is
     * serialized to JSON and URI-encoded into the notification.
     */
    private static Observable setRightAvatar(ChatPageConfig config, Notification notification, String avatar) {
        config.rightAvatar = avatar;
        notification.chatPageConfigJson = Uri.encode(JSON.toJSONString(config));
        return Observable.just(notification);
    }

    private static Observable setRightNickName(ChatPageConfig config, Notification notification, String nickName) {
        config.rightNickName = nickName;
        return IMPoiPubInfoCacheManager.getInstance().getAvatar(notification.chatId)
                .flatMap(it -> setRightAvatar(config, notification, it));
    }

    /**
     * A temporary Session wrapping the message lets the chat-list converter produce the same
     * summary text the session list would show.
     */
    private Notification fillNotificationContent(Notification notification) {
        IMMessage message = notification.message;
        Session session = new Session();
        session.setMessage(message);
        notification.msgUuid = message.getMsgUuid();
        notification.sessionId = SessionId.fromMessage(message).toKeyString();
        session.setMsgUuid(notification.msgUuid);
        UIChatlistInfo chatlistInfo = UIMessageHandler.toChatlistInfo(session);
        notification.content = chatlistInfo.messageSummary;
        IMMessage m = chatlistInfo.lastMessage;
        // For general messages that convert to custom type 0 or 102, a fixed label replaces the
        // summary. Other custom types keep the summary.
        if (m instanceof GeneralMessage) {
            CustomMessage customMessage = CustomMessage.convertMessage((GeneralMessage) m);
            if (customMessage != null) {
                switch (customMessage.type) {
                    case 0:
                        notification.content = "[商品信息]";
                        break;
                    case 102:
                        notification.content = "[订单信息]";
                        break;
                }
            }
        }
        return notification;
    }

    /**
     * Does nothing unless the remote horn config enables local message audio. Each alert gets a
     * fresh random id with an "-inner" suffix, so alerts are never treated as the same id.
     */
    private void playAudioAlert(Notification notification) {
        IMAudioHornConfig audioHornConfig = Utils.getAudioHornConfig();
        if (!audioHornConfig.enableLocalIMMessageAudio) {
            return;
        }
        IMAudioConfig audioConfig = Utils.getAudioConfig();
        AudioExtInfo extInfo = new AudioExtInfo.Builder()
                .setId(UUID.randomUUID() + "-inner")
                .setPriority(audioHornConfig.priority)
                .setFrequency(audioConfig.alertTimes)
                .setInterval(audioHornConfig.interval)
                .setAdjustVolume(true)
                .build();
        AudioService audioService = BundlePlatform.getService(AudioService.class);
        audioService.playRes(audioConfig.soundFileName, "raw", extInfo)
                .subscribe();
    }

    @RequiresApi(api = 21)
    private void sendNotification(Notification notification) {
        JSONObject data = new JSONObject();
        // Any JSONException while building the payload is only logged, and no notification is
        // shown for that message.
        try {
            data.put("pushmsgid", notification.msgUuid)
                    .put("title", notification.title)
                    .put("content", notification.content)
                    .put("url", buildPushUrl(notification));
            JSONObject info = new JSONObject();
            info.put("category", "msg");
            data.put("channelInfo", info);
            PushNotificationHelper pushNotificationHelper = PushNotificationHelper.getInstance(SaContext.getContext());
            pushNotificationHelper.showNotification(data);
        } catch (JSONException e) {
            SaLogger.errorWithThrowable("PushNotification", "sendNotification exception", e);
        }
    }

    /**
     * Registers for all session types with -1. A disabled instance does not register.
     */
    public void registerListener() {
        if (enabled) {
            IMClient.getInstance().registerReceiveMessageListener((short) -1, this);
        }
    }

    private Observable<Notification> enrich(Map<String, CUserInfoResp> userInfos, Notification notification) {
        return enrichNotification(userInfos, notification);
    }

    /**
     * Unregisters regardless of the flag.
     */
    public void unregisterListener() {
        IMClient.getInstance().unregisterReceiveMessageListener((short) -1, this);
    }

    @Override
    public void onReceived(List<IMMessage> list, boolean isOfflineMsg) {
        if (list == null || list.isEmpty()) {
            return;
        }

        logReceivedMessages(list, isOfflineMsg);

        if (!enabled) {
            return;
        }
        List<IMMessage> messages = dedupeByPeer(list);
        if (CollectionUtils.isEmpty(messages)) {
           return;
        }
        handleMessages(messages);
    }

    /**
     * The flag is assigned before registerListener runs, because that method checks it. Reversing
     * the two lines would make enabling never register.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            registerListener();
        } else {
            unregisterListener();
        }
    }
}
