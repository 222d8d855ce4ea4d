/*
 * Keeps push tokens reported and push topics subscribed as the app starts, switches between
 * foreground and background, logs in and logs out. As a single EventBus subscriber, it reacts to
 * lifecycle and account messages once register has been called. Topic lists come from Horn as JSON
 * arrays and are subscribed on the io scheduler. The shared subscribedTopics set records what this
 * receiver has subscribed, so repeated messages skip known topics. On logout, default topics not
 * in the alternative list are unsubscribed. Notifications are then cancelled and the debug
 * entrance is shown.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.common.message.AbnormalRecoveryMsg;
import com.sankuai.saas.foundation.common.message.ApplicationInitMsg;
import com.sankuai.saas.foundation.common.message.StartAppMsg;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.foundation.push.SharkPushService;
import com.sankuai.saas.foundation.push.callback.SharkPushCallback;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Actions;

class CommonAppMsgReceiver {

    /**
     * One no-op callback instance is passed to both subscribe and unsubscribe, so each unsubscribe
     * call names the same callback its subscribe used.
     */
    private static final SharkPushCallback pushCallback = new SharkPushCallback() {
        @Override
        public void onError(String s, int i, String s1) {}

        @Override
        public void onReceive(String s, byte[] bytes) {}
    };

    /**
     * JSON array used as the default topic list when Horn returns nothing for the default key.
     */
    private static final String pushMessageTypes =
            "[\"new_pick_task_arrived\",\"task_lack_stock\",\"empower_new_order\",\"empower_replenish_notify\",\"receive_timeout\",\"merge_timeout\",\"fulfillment_common\"]";

    private final EventBus eventBus;

    /**
     * Touched from the io-scheduled pipelines, hence the synchronized wrapper.
     */
    private final Set<String> subscribedTopics = Collections.synchronizedSet(new HashSet<>());

    /**
     * The holder class is initialised on first call, which creates the single instance lazily and
     * once.
     */
    static CommonAppMsgReceiver getInstance() {
        return InnerHolder.instance;
    }

    private CommonAppMsgReceiver() {
        eventBus = EventBus.getDefault();
    }

    final void register() {
        // greenrobot EventBus rejects a second registration of the same subscriber, so the guard
        // makes repeated register calls harmless.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    final void unregister() {
        eventBus.unregister(this);
    }

    @Subscribe
    public void onReceiveApplicationInitMsg(ApplicationInitMsg msg) {
        reportPushTokens(false);
        subscribeAltTopics();
        // Alternative topics are subscribed regardless of login; default topics only for a
        // logged-in account.
        if (BundlePlatform.getService(AccountService.class).isLogin())
            subscribeDefaultTopics();
    }

    @Subscribe
    public void onReceiveStartAppMsg(StartAppMsg msg) {
        reportPushTokens(false);
        subscribeAltTopics();
        if (BundlePlatform.getService(AccountService.class).isLogin()) {
            // Only a logged-in start posts the recovery message and logs in to DaXiang.
            eventBus.post(new AbnormalRecoveryMsg());
            subscribeDefaultTopics();
            BundlePlatform.getService(DaXiangService.class).login();
        }
    }

    @Subscribe
    public void onReceiveGroundSwitchMsg(GroundSwitchMsg msg) {
        reportPushTokens(false);
        subscribeAltTopics();
        if (BundlePlatform.getService(AccountService.class).isLogin())
            subscribeDefaultTopics();
    }

    @Subscribe
    public void onReceiveLoginMsg(LoginSuccessMsg msg) {
        eventBus.post(new AbnormalRecoveryMsg());
        // Tokens are reported with true only here, right after a successful login.
        reportPushTokens(true);
        subscribeAltTopics();
        subscribeDefaultTopics();
    }

    @Subscribe
    public void onReceiveLogoutMsg(LogoutMessage msg) {
        // Unsubscribing reads subscribedTopics before the notification cleanup runs.
        unsubscribeRemovedTopics();
        onLogoutCleanup();
    }

    private void reportPushTokens(boolean isLogin) {
        BundlePlatform.getService(PushService.class).reportPushToken(isLogin);
        BundlePlatform.getService(SharkPushService.class).reportSharkPushUuid(isLogin);
    }

    @MainThread
    private void subscribeAltTopics() {
        subscribeFromHorn(CommonAppConstants.hornSharkAltBean.hornNamespace,
                CommonAppConstants.hornSharkAltBean.hornKey, null);
    }

    private void subscribeDefaultTopics() {
        subscribeFromHorn(CommonAppConstants.hornSharkBean.hornNamespace,
                CommonAppConstants.hornSharkBean.hornKey, pushMessageTypes);
    }

    /**
     * upperFallback is the Horn default; with null for the alternative list, a missing key parses
     * to an empty set and nothing is subscribed.
     */
    private void subscribeFromHorn(@NonNull String namespace, @NonNull String key,
                                   @Nullable String upperFallback) {
        SharkPushService pushService = BundlePlatform.getService(SharkPushService.class);
        // Any exception from fetching or parsing goes to the empty error action, so a bad
        // configuration leaves topics unsubscribed without crashing.
        Observable.fromCallable(() -> fetchHornValue(namespace, key, upperFallback))
                .map(CommonAppMsgReceiver::parseTopicSet)
                .flatMap(Observable::from)
                .filter(this::addTopic)
                .doOnNext(topic -> subscribeTopic(pushService, topic))
                .subscribeOn(PosSchedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    private static String fetchHornValue(String namespace, String key, String upperFallback) throws Exception {
        Preconditions.requireNonEmpty(namespace);
        Preconditions.requireNonEmpty(key);
        return BundlePlatform.getService(HornService.class).getString(namespace, key, upperFallback);
    }

    private Boolean addTopic(final String topic) {
        // Set.add returns false for a topic already recorded, so a second StartAppMsg with the
        // same list sends no new subscribe calls; empty names are dropped.
        return !TextUtils.isEmpty(topic) && subscribedTopics.add(topic);
    }

    private static void subscribeTopic(final SharkPushService pushService, final String topic) {
        pushService.subscribe(topic, pushCallback);
    }

    private void unsubscribeRemovedTopics() {
        HornService azeriteService = BundlePlatform.getService(HornService.class);
        // Topics still listed in the alternative configuration stay subscribed after logout
        Set<String> topicsWithOutFallback = parseTopicSet(
                TextUtils.isEmpty(CommonAppConstants.hornSharkAltBean.hornNamespace) ||
                        TextUtils.isEmpty(CommonAppConstants.hornSharkAltBean.hornKey)
                        ? null
                        : azeriteService.getString(CommonAppConstants.hornSharkAltBean.hornNamespace,
                                CommonAppConstants.hornSharkAltBean.hornKey, null));
        SharkPushService pushService = BundlePlatform.getService(SharkPushService.class);
        // Default topics are fetched with pushMessageTypes as fallback, matching what
        // subscribeDefaultTopics would have used.
        Observable.fromCallable(() -> fetchDefaultTopicsJson(azeriteService))
                .map(CommonAppMsgReceiver::parseTopicSet)
                .flatMap(Observable::from)
                .filter(topic -> shouldUnsubscribe(topicsWithOutFallback, topic))
                .doOnNext(topic -> unsubscribeTopic(pushService, topic))
                .subscribeOn(PosSchedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    private static String fetchDefaultTopicsJson(HornService azeriteService) throws Exception {
        Preconditions.requireNonEmpty(CommonAppConstants.hornSharkBean.hornNamespace);
        Preconditions.requireNonEmpty(CommonAppConstants.hornSharkBean.hornKey);
        return azeriteService.getString(CommonAppConstants.hornSharkBean.hornNamespace,
                        CommonAppConstants.hornSharkBean.hornKey, pushMessageTypes);
    }

    private Boolean shouldUnsubscribe(Set<String> topicsWithFallback, String topic) {
        // remove returns false for topics this receiver never subscribed, so only recorded ones
        // are unsubscribed; with alternative ["a"], default ["a","b"] and recorded {a,b}, only b
        // is unsubscribed and a stays recorded.
        return !TextUtils.isEmpty(topic) && !topicsWithFallback.contains(topic) &&
                subscribedTopics.remove(topic);
    }

    private static void unsubscribeTopic(final SharkPushService pushservice, final String topic) {
        pushservice.unsubscribe(topic, pushCallback);
    }

    private void onLogoutCleanup() {
        // Runs on the calling thread; doOnCompleted fires even when a null manager is filtered
        // out, but not if getting the service throws.
        Observable.fromCallable(CommonAppMsgReceiver::getNotificationManager)
                .filter(Utils::isNotNull)
                .doOnNext(NotificationManager::cancelAll)
                .doOnCompleted(CommonAppMsgReceiver::showDebugEntrance2)
                .subscribe(Actions.empty(), Actions.empty());
    }

    private static NotificationManager getNotificationManager() throws Exception {
        return (NotificationManager) SaContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void showDebugEntrance2() {
        BundlePlatform.getService(DebugService.class).showDebugEntrance();
    }

    @NonNull
    private static Set<String> parseTopicSet(@Nullable String typesJson) {
        JSONArray topicsArray = JsonParser.parseArray(typesJson);
        Set<String> topicSet = new HashSet<>();
        int len = topicsArray == null ? 0 : topicsArray.size();
        for (int i = 0; i < len; i++) {
            topicSet.add(topicsArray.getString(i));
        }
        return topicSet;
    }

    private static class InnerHolder {
        private static final CommonAppMsgReceiver instance = new CommonAppMsgReceiver();
    }
}
