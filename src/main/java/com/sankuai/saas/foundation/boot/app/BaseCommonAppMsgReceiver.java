/*
 * Listens on the default EventBus for app lifecycle and account messages and keeps push
 * registration in step with them. Tokens are reported on init, foreground switch and login, a
 * fixed list of shark push commands is subscribed while a user is logged in, and on logout those
 * commands are unsubscribed and notifications cleared. register() must be called before any
 * @Subscribe handler can run; subclasses add handlers of their own and reuse the protected
 * reportPushToken and subscribeSharkPush. The sharkCmds set records which commands are currently
 * subscribed, so repeated messages subscribe each command once and logout unsubscribes only
 * recorded ones. The init, login and logout handlers also notify GrayStrategyManager.
 */
package com.sankuai.saas.foundation.boot.app;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.common.message.AbnormalRecoveryMsg;
import com.sankuai.saas.foundation.common.message.ApplicationInitMsg;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.foundation.push.SharkPushService;
import com.sankuai.saas.foundation.push.callback.SharkPushCallback;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Actions;

public class BaseCommonAppMsgReceiver {
    /**
     * One callback instance is passed to every subscribe and unsubscribe call; both methods are
     * empty, so payloads and errors for these commands are not handled by this class.
     */
    private static final SharkPushCallback emptySharkPushCallback = new SharkPushCallback() {
        @Override
        public void onReceive(String cmd, byte[] response) { }

        @Override
        public void onError(String cmd, int status, String msg) { }
    };

    /**
     * Commands currently subscribed through this receiver; it is read and changed only inside the
     * two shark pipelines, both of which are subscribed on PosSchedulers.getSingleScheduler().
     */
    private final Set<String> sharkCmds = new HashSet<>();
    private final EventBus eventBus = EventBus.getDefault();

    /**
     * The isRegistered guard matters because EventBus throws when the same subscriber is
     * registered twice, so repeated register calls are harmless.
     */
    public final void register() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public final void unregister() {
        eventBus.unregister(this);
    }

    @NonNull
    private static Set<String> parseCmdSet(@Nullable String cmdStr) {
        JSONArray cmds = JsonParser.parseJsonArray(cmdStr);

        Set<String> cmdSet = new HashSet<>();
        String cmd;
        for (int i = 0, size = cmds == null ? 0 : cmds.size(); i < size; i++) {
            cmd = cmds.getString(i);
            cmdSet.add(cmd);
        }

        return cmdSet;
    }

    /**
     * The NotificationManager is fetched inside fromCallable, a null service is dropped by the
     * filter, and the empty error action swallows any exception; with no scheduler set this runs
     * on the calling thread.
     */
    private void cancelAllNotification() {
        Observable.fromCallable(() -> (NotificationManager) SaContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .filter(Utils::isNotNull)
                .doOnNext(NotificationManager::cancelAll)
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * 应用初始化
     *
     * @param msg 消息
     */
    @Subscribe
    public void onReceiveApplicationInitMsg(ApplicationInitMsg msg) {
        // Not forced here or on a foreground switch; only the login handler forces the report.
        reportPushToken(false);
        // Shark commands are subscribed only for a logged-in user; otherwise they wait for
        // onReceiveLoginMsg.
        if (BundlePlatform.getService(AccountService.class).isLogin()) {
            subscribeSharkPush();
        }
        GrayStrategyManager.getInstance().onAppInit();
    }

    @Subscribe
    public void onReceiveGroundSwitchMsg(GroundSwitchMsg msg) {
        reportPushToken(false);
        if (BundlePlatform.getService(AccountService.class).isLogin()) {
            subscribeSharkPush();
        }
    }

    @Subscribe
    public void onReceiveLoginMsg(LoginSuccessMsg msg) {
        // 用户登录，抛出异常恢复
        EventBus.getDefault().post(new AbnormalRecoveryMsg());
        reportPushToken(true);
        // No login check is needed here, and commands already in sharkCmds are skipped, so a
        // repeated login does not subscribe them twice.
        subscribeSharkPush();
        GrayStrategyManager.getInstance().onLoginSuccess();
    }

    @Subscribe
    public void onReceiveLogoutMsg(LogoutMessage msg) {
        // Sends unsubscribe calls only for commands still recorded in sharkCmds, so a logout with
        // nothing subscribed sends none.
        unsubscribeLoginSharkPush();
        cancelAllNotification();
        GrayStrategyManager.getInstance().onLogoutMessage();
    }

    protected void reportPushToken(boolean force) {
        BundlePlatform.getService(PushService.class).reportPushToken(force);
        BundlePlatform.getService(SharkPushService.class).reportSharkPushUuid(force);
    }

    protected void subscribeSharkPush() {
        SharkPushService pushService = BundlePlatform.getService(SharkPushService.class);
        // The command list is a JSON literal run through parseCmdSet. The filter drops empty names
        // and relies on the result of sharkCmds.add, so a command already in the set is skipped:
        // after the first login all seven are recorded, and a later foreground switch emits none.
        // subscribeOn moves the whole chain, set updates included, onto the single scheduler;
        // errors are swallowed.
        Observable.fromCallable(() -> "[" +
                "\"new_pick_task_arrived\"," +
                "\"task_lack_stock\"," +
                "\"empower_new_order\"," +
                "\"empower_replenish_notify\"," +
                "\"receive_timeout\"," +
                "\"merge_timeout\"," +
                "\"fulfillment_common\"" +
                "]")
                .map(BaseCommonAppMsgReceiver::parseCmdSet)
                .flatMap(Observable::from)
                .filter(cmd -> !TextUtils.isEmpty(cmd) && sharkCmds.add(cmd))
                .doOnNext(cmd -> pushService.subscribe(cmd, emptySharkPushCallback))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void unsubscribeLoginSharkPush() {
        SharkPushService pushService = BundlePlatform.getService(SharkPushService.class);
        // This list must match the one in subscribeSharkPush; a command subscribed there but
        // missing here would stay in sharkCmds and stay subscribed after logout. sharkCmds.remove
        // is true only for recorded commands, so only those are unsubscribed.
        Observable.fromCallable(() -> "[" +
                "\"new_pick_task_arrived\"," +
                "\"task_lack_stock\"," +
                "\"empower_new_order\"," +
                "\"empower_replenish_notify\"," +
                "\"receive_timeout\"," +
                "\"merge_timeout\"," +
                "\"fulfillment_common\"" +
                "]")
                .map(BaseCommonAppMsgReceiver::parseCmdSet)
                .flatMap(Observable::from)
                .filter(cmd -> !TextUtils.isEmpty(cmd) && sharkCmds.remove(cmd))
                .doOnNext(cmd -> pushService.unsubscribe(cmd, emptySharkPushCallback))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), Actions.empty());
    }
}
