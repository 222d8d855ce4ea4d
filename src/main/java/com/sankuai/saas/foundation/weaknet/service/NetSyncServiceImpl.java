/*
 * Queues POST requests that carry sync metadata into a task cache and sends them to the server in
 * batches; when syncing is disabled it sends the request directly. execute either caches the task
 * and sends it as a one-item batch, answering at once with a canned success JSON, or sends it
 * straight through. doSync collects the cached tasks of the logged-in user that are unfinished and
 * under the retry limit and posts them as one batch. inSync lets only one batch run at a time, and
 * the strategy decides pacing, the retry limit and forced stops. start must be called before any
 * other call does work.
 */
package com.sankuai.saas.foundation.weaknet.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.weaknet.NetSyncService;
import com.sankuai.saas.foundation.weaknet.module.NetSyncTask;
import com.sankuai.saas.foundation.weaknet.module.Sync;
import com.sankuai.saas.foundation.weaknet.storage.NetSyncTaskCache;
import com.sankuai.saas.foundation.weaknet.storage.NetSyncTaskCacheImpl;
import com.sankuai.saas.foundation.weaknet.strategy.NetSyncStrategyImpl;
import com.sankuai.saas.foundation.weaknet.strategy.Strategy;
import com.sankuai.saas.foundation.weaknet.utils.NetSyncUtils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@Service(service = NetSyncService.class)
public class NetSyncServiceImpl extends ABundleService implements NetSyncService {

    /**
     * Returned when the request was cached for background sync instead of being sent, so the
     * caller sees success with a __sync marker.
     */
    private static final String RESULT_JSON = "{ \"code\": 0, \"message\":\"in sync success\", \"sync\": true, \"data\":{ \"__sync\": true}}";

    /**
     * Returned when doSync skips, either because of the interval limit or because a batch is
     * already running.
     */
    private static final String AWAIT_JSON = "{ \"code\": 0, \"message\":\"await in sync ignore\", \"sync\": true, \"data\":{ \"__sync\": true}}";

    private ApiService apiService;

    private NetSyncTaskCache cache;

    private Strategy strategy;

    private PublishSubject<NetSyncTask> subject = PublishSubject.create();

    /**
     * Set by start and cleared by stop. doSync, execute, filter and enableSync check it first,
     * because cache and strategy are null until start.
     */
    private boolean hasStart = false;

    private AtomicBoolean inSync = new AtomicBoolean(false);

    private void closeStrategyIfNeed(Throwable throwable) {
        // Network errors are expected on a weak network and leave the strategy running; any other
        // failure force-stops it.
        if (!NetSyncUtils.isNetworkError(throwable)) {
            strategy.forceStop();
            NetSyncUtils.uploadLog("force_stop", "exception", 1, throwable);
        }
    }

    private void doDelayRequest(NetSyncTask task) {
        NetSyncUtils.localLog("start_sync_request", "start", task);
        // The task is cached before sending, so after a failed request it stays available for a
        // later doSync.
        cache.cache(task);
        sendSyncRequest(Collections.singletonList(task))
                .onErrorResumeNext(Observable.empty()).subscribe();
    }


    private Observable<String> doRequest(NetSyncTask task) {
        // 不写入缓存，直接请求
        NetSyncUtils.localLog("fall_back_request", "start_request", task);
        // A successful direct response also triggers a sync, so that cached tasks can go out as
        // well.
        return Observable.fromCallable(() -> NetSyncUtils.convertToRequest(task))
                .flatMap(request -> apiService.sendRequest(request))
                .doOnNext(s -> notifySync());
    }

    private void notifySync() {
        // Not immediate, so the strategy's interval limit still applies. Its errors, including the
        // not-started error, are swallowed.
        doSync(false).subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.empty()).subscribe();
    }

    private Observable<String> sendSyncRequest(List<NetSyncTask> taskList) {
        NetSyncUtils.localLog("batch_sync", "start_request", taskList);
        return Observable.fromCallable(() -> {
            // 先增加重试次数并更新缓存
            for (NetSyncTask task : taskList) {
                // Attempts are counted and written to the cache before sending. With maxRetry 3, a
                // new task is sent with retied 0, 1, 2 and 3, and it is deleted after the attempt
                // that reaches 3 if it is still unfinished.
                task.retied++;
                cache.update(task);
            }
            return taskList;
        }).map(NetSyncUtils::convertToBatchRequest)
                .subscribeOn(Schedulers.io())
                .flatMap(request -> apiService.sendRequest(request))
                .doOnNext(it -> {
                    int code = NetSyncUtils.getResponseCode(it);
                    // Code 0 finishes every task in the batch. Code 401 leaves the tasks cached
                    // and the strategy running. Any other code force-stops the strategy.
                    if (code == 0) {
                        NetSyncUtils.localLog("batch_sync", "sync_success", taskList);
                        // 标记完成并使缓存失效
                        for (NetSyncTask task : taskList) {
                            task.finished = true;
                            subject.onNext(task);
                            cache.expire(task);
                        }
                        // After a success another sync is triggered for the remaining cached
                        // tasks, still subject to the interval limit.
                        notifySync();
                    } else if (code != 401) {
                        NetSyncUtils.uploadLog("force_stop", "bad_response", 1, taskList, null);
                        NetSyncUtils.uploadLog("batch_sync", "sync_response_error", 1, taskList, null);
                        strategy.forceStop();
                    }
                }).doOnError(throwable -> {
                    NetSyncUtils.uploadLog("batch_sync", "sync_exception", 1, taskList, throwable);
                    closeStrategyIfNeed(throwable);
                }).doOnTerminate(() -> {
                    // Runs after both completion and error, deleting tasks that have used their
                    // last attempt.
                    for (NetSyncTask task : taskList) {
                        // 超过最大重试次数且未完成时从缓存中删除
                        if (task.retied >= strategy.maxRetry() && !task.finished) {
                            cache.delete(task);
                            NetSyncUtils.uploadLog("sync_out_retry", "sync_exception", 1, taskList, null);
                        }
                    }
                });
    }

    private void syncFinished() {
        inSync.set(false);
        strategy.recordInterval();
    }

    @Override
    public Observable<String> doSync(final boolean immediately) {
        if (!hasStart) {
            return Observable.error(new IllegalStateException("sync service not init"));
        }
        // immediately bypasses only the interval limit, not the single-batch guard below.
        if (!immediately && !strategy.isEnableInterval()) {
            // not sync due to interval limit
            return Observable.just(AWAIT_JSON);
        }
        if (inSync.compareAndSet(false, true)) {
            // inSync is taken when doSync is called, not when the result is subscribed, and is
            // released only when this stream completes or errors. An empty task list is filtered
            // out, so the stream completes with no value and still releases inSync.
            return Observable.fromCallable(() -> BundlePlatform.getService(AccountService.class))
                    .map(accountService -> filter(it -> {
                                if (it == null) {
                                    return false;
                                }
                                if (it.sync == null) {
                                    return false;
                                }
                                if (it.sync.operator != accountService.getUserId()) {
                                    // 非登录账号
                                    return false;
                                }
                                if (it.retied >= strategy.maxRetry()) {
                                    // 超过重试次数
                                    return false;
                                }
                                return !it.finished;
                            }
                    ))
                    .filter(taskList -> taskList != null && taskList.size() > 0)
                    .flatMap(this::sendSyncRequest)
                    .doOnCompleted(this::syncFinished)
                    .doOnError(t -> syncFinished());
        } else {
            NetSyncUtils.localLog("batch_sync", "wait_sync");
            return Observable.just(AWAIT_JSON);
        }
    }

    @Override
    public Observable<String> execute(final @NonNull NetSyncTask request) {
        if (!hasStart) {
            return Observable.error(new IllegalStateException("sync service not init"));
        }
        if (!isValid(request)) {
            return Observable.error(new IllegalStateException("sync task is not valid"));
        }
        // defer re-reads enableSync and the strategy on each subscription rather than at call
        // time.
        return Observable.defer(() -> {
            // Only POST tasks with sync metadata are cached while the strategy is enabled;
            // everything else goes straight to the server.
            if (enableSync() && isEnableSync(request)) {
                NetSyncUtils.track("dispatcher_enable", "enable", 1.0F);
                doDelayRequest(request);
                return Observable.just(RESULT_JSON);
            } else {
                NetSyncUtils.track("dispatcher_disable", "disable", 1.0F);
                return doRequest(request);
            }
        });
    }

    @Override
    public List<NetSyncTask> filter(@Nullable Func1<NetSyncTask, Boolean> filter) {
        if (hasStart) {
            return cache.query(filter);
        } else {
            return Collections.emptyList();
        }
    }

    @Subscribe
    public void onReceiveGroundModeSwitchMsg(GroundSwitchMsg msg) {
        // 前后台切换时立即触发一次同步，切到后台时强制写入缓存
        NetSyncUtils.localLog("trigger", "groundMessage");
        notifySync();
        if (msg.groundMode == GroundSwitchMsg.BACKGROUND) {
            cache.forceSync();
        }
    }

    @Subscribe
    public void onReceiveLoginSuccessMsg(LoginSuccessMsg msg) {
        // 账号登录同理起一份以免有遗留请求未触发
        NetSyncUtils.localLog("trigger", "login");
        notifySync();
    }

    public void start() {
        // A second call does nothing. The EventBus check prevents a double registration when start
        // runs again after stop.
        if (!hasStart) {
            NetSyncUtils.localLog("init", "start");
            apiService = BundlePlatform.getService(ApiService.class);
            cache = new NetSyncTaskCacheImpl();
            strategy = NetSyncStrategyImpl.getInstance();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            hasStart = true;
        }
    }

    public void stop() {
        // The fields stay set, but with hasStart false the entry points reject calls or return
        // empty results.
        hasStart = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public Observable<String> execute(@NonNull String url, String method, @Nullable Map<String, String> header, @Nullable Map<String, Object> params, @Nullable Sync sync) {
        NetSyncTask netSyncTask = new NetSyncTask();
        // The operate time is taken from SntpClock.
        netSyncTask.operateTime = SntpClock.currentTimeMillis();
        netSyncTask.sync = sync;
        netSyncTask.header = header;
        netSyncTask.params = params;
        netSyncTask.method = method;
        netSyncTask.path = url;
        // execute(task) rejects the task when header, params or sync is null, so all three must be
        // supplied for the call to succeed.
        return execute(netSyncTask);
    }


    private boolean isEnableSync(NetSyncTask request) {
        if (request == null) {
            return false;
        }
        return request.sync != null && TextUtils.equals(request.method, "POST");
    }

    private boolean isValid(NetSyncTask request) {
        return request != null && request.params != null && request.header != null && request.sync != null;
    }

    @Override
    public boolean enableSync() {
        return hasStart && strategy.isEnable();
    }

    @Override
    public Observable<NetSyncTask> observeTaskFinish() {
        // Emits each task of a batch when the server answers code 0. It is hot, so a subscriber
        // sees only later completions.
        return subject;
    }
}
