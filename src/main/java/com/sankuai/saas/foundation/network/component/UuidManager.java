/*
 * Obtains the device UUID, stores it in SaContext and announces it as a sticky UuidInitMsg, so
 * late subscribers still see it. init() must run on the main thread. It reads the UUID
 * synchronously and, if none is available, schedules a delayed repair task. It also registers for
 * UUID updates, which arrive on a worker thread and are forwarded to the main thread. If the UUID
 * is still empty when the repair runs, the local id is adopted as the UUID and an init_fail event
 * is reported.
 */
package com.sankuai.saas.foundation.network.component;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.foundation.network.utils.Constants;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Actions;

/**
 * @description: uuid 管理类
 */
public class UuidManager implements UUIDListener {

    private final EventBus eventBus = EventBus.getDefault();

    private final Runnable repairUuidTask = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy of this task, so repeated scheduling leads to only one
            // repair run.
            MainHandlerSchedulers.removeCallbacks(this);
            if (TextUtils.isEmpty(SaContext.getUuidAndReportIfEmpty())) {
                // Prefers the localId stored by init() and recomputes it only when that param is
                // empty.
                String localId = SaContext.getParam("localId");
                if (TextUtils.isEmpty(localId)) {
                    localId = AppUtil.getLocalId(SaContext.getContext());
                }
                gotUuid(localId);
                report(localId);
            }
        }
    };

    private final GetUUID getUUID = GetUUID.getInstance();

    private UuidManager() {
    }

    public static UuidManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    @MainThread
    private void gotUuid(@NonNull String uuid) {
        // Skips duplicates, so a listener callback that repeats the UUID already set by init()
        // posts no second message.
        if (TextUtils.equals(uuid, SaContext.getUuid())) {
            return;
        }
        SaContext.setUuid(uuid);
        eventBus.postSticky(new UuidInitMsg(uuid));
    }

    private void report(String localId) {
        // Errors while building or reporting the message are discarded by the empty error action.
        Observable.fromCallable(CodeLogger::obtainMessage)
                .doOnNext(message -> message.setScene("network")
                        .setModule("uuid")
                        .setEvent("init_fail")
                        .setLevel(2)
                        .setType(1)
                )
                .doOnNext(message -> message.putValue("localId", localId))
                .doOnNext(IMessage::report)
                .subscribe(Actions.empty(), Actions.empty());
    }

    @MainThread
    public void init() {
        // Stored first so the repair task can reuse it later.
        SaContext.addParam("localId", AppUtil.getLocalId(SaContext.getContext()));
        String uuid = getUUID.getUUID(SaContext.getContext());
        if (!TextUtils.isEmpty(uuid)) {
            SaContext.setUuid(uuid);
            MainHandlerSchedulers.post(() -> eventBus.postSticky(new UuidInitMsg(uuid)));
        } else {
            // repair uuid task with delay
            MainHandlerSchedulers.post(() -> {
                // The delay comes from the Horn key network_repair_uuid_delay and defaults to
                // Constants.REPAIR_UUID_DELAY.
                long delay = BundlePlatform.getService(HornService.class).getLong("network_repair_uuid_delay", Constants.REPAIR_UUID_DELAY);
                MainHandlerSchedulers.postDelayed(repairUuidTask, delay);
            });
        }
        // Registered in both branches, so a UUID produced later still reaches gotUuid.
        getUUID.registerUUIDListener(this);
    }

    @WorkerThread
    @Override
    public void notify(Context context, String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            MainHandlerSchedulers.post(() -> gotUuid(uuid));
        }
    }

    private static class InnerHolder {
        private static final UuidManager INSTANCE = new UuidManager();
    }
}
