/*
 * OfflineManager is a process-wide singleton in front of the offline WorkManager. It enqueues,
 * retries, prunes and queries works that are grouped into chains by chain-id tags and by combined
 * ids built from a chain id and a work id. Queries are wrapped in Observables that run on the IO
 * scheduler, while enqueue and prune calls return an Operation whose state is observed on the main
 * handler and bridged to an RxJava emitter. As the WorkManager delegate it also receives execution
 * callbacks, which it turns into logger reports and events on two subjects. It is also asked
 * whether execution is blocked, which it answers from the login flag.
 */
package com.sankuai.saas.foundation.offline.framework;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.facebook.react.bridge.WritableNativeArray;
import com.google.gson.Gson;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.offline.OfflineConfig;
import com.sankuai.saas.foundation.offline.framework.model.Dependency;
import com.sankuai.saas.foundation.offline.framework.model.OfflineWork;
import com.sankuai.saas.foundation.offline.framework.observer.OperationObserver;
import com.sankuai.saas.foundation.offline.framework.util.Converter;
import com.sankuai.saas.foundation.offline.framework.util.Helper;
import com.sankuai.saas.foundation.offline.framework.util.OfflineLogger;
import com.sankuai.saas.foundation.offline.framework.worker.WorkRequestFactoryProvider;
import com.sankuai.saas.foundation.offline.mrn.model.ChainState;
import com.sankuai.saas.foundation.offline.mrn.model.WorkState;
import com.sankuai.saas.foundation.offline.workmanager.IWorkManagerDelegate;
import com.sankuai.saas.foundation.offline.workmanager.OneTimeWorkRequest;
import com.sankuai.saas.foundation.offline.workmanager.Operation;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;
import com.sankuai.saas.foundation.offline.workmanager.WorkManager;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpecDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Holds no per-chain state of its own: chains and works live in the WorkManager database, and this
 * class keeps only the two event subjects, the login flag and a logger.
 */
public class OfflineManager implements IWorkManagerDelegate {
    private static final String TAG = "OfflineManager";

    /**
     * Volatile is required for the double-checked locking in getInstance, so that another thread
     * never sees a partly constructed instance.
     */
    private static volatile OfflineManager sInstance;

    /**
     * Wrapped in SerializedSubject because delegate callbacks may call onNext from several worker
     * threads at once. PublishSubject does not replay, so a subscriber only sees chain events sent
     * after it subscribed.
     */
    private final Subject<ChainState, ChainState> chainStateSubject =
            new SerializedSubject<>(PublishSubject.create());

    /**
     * Same threading and no-replay rules as the chain subject, but it carries one event for each
     * finished work.
     */
    private final Subject<WorkState, WorkState> workStateSubject =
            new SerializedSubject<>(PublishSubject.create());

    /**
     * 是否登录中
     */
    private volatile boolean isLogin = true;

    /**
     * Shared by every method and by the anonymous observers below, for debug logs and for
     * reporting schedule time, execute time, success and failure.
     */
    private final OfflineLogger mLogger = new OfflineLogger();

    private OfflineManager() {
    }

    /**
     * Get singleton instance
     */
    public static OfflineManager getInstance() {
        // The first check avoids locking once the instance exists, and the second check inside the
        // lock stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (OfflineManager.class) {
                if (sInstance == null) {
                    sInstance = new OfflineManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Retry all dynamic works
     * @param chainId chain id group works to a link which link id is chainId
     */
    public Observable<Boolean> chainRetry(String chainId) {
        // An empty id short-circuits to false without touching WorkManager.
        if (TextUtils.isEmpty(chainId)) {
            return Observable.just(false);
        }
        // Deferred until subscription, then run on the IO scheduler. True only means that
        // retryWorksForTag returned without throwing, not that any retried work has succeeded.
        return Observable.fromCallable(() -> {
                    WorkManager.getInstance()
                            .retryWorksForTag(Helper.Tag.chainId(chainId));
                    return true;
                })
                .subscribeOn(PosSchedulers.getIoScheduler());
    }

    /**
     * delete completed work specs data which have been run
     */
    @Override
    @WorkerThread
    public void cleanUpDataBase() {
        try {
            mLogger.debug(TAG, "cleanUpDataBase start");
            // Loads every spec carrying the completed tag and buckets it by the chain id taken
            // from its combined id. Whole chains are then deleted when their newest enqueue time
            // is older than the configured clean interval.
            WorkSpecDao dao = WorkManager.getInstance().getWorkDatabase().workSpecDao();
            List<WorkSpec> data = dao.getWorkSpecListWithTag(Helper.Tag.completed());
            if (CollectionUtils.isEmpty(data)) {
                return;
            }
            Map<String, List<WorkSpec>> map = new HashMap<>();
            for (WorkSpec item : data) {
                String chainId = Helper.Id.chainId(item.id);
                if (map.containsKey(chainId)) {
                    map.get(chainId).add(item);
                } else {
                    List<WorkSpec> chainData = new ArrayList<>();
                    chainData.add(item);
                    map.put(chainId, chainData);
                }
            }

            // Example: t = 10000 and interval = 3000. A chain whose specs were enqueued at 5000
            // and 8000 gets maxTime 8000, and 10000 - 8000 = 2000 is not greater than 3000, so it
            // is kept. If its newest spec were at 6000, the gap of 4000 would delete it.
            long t = SntpClock.currentTimeMillis();
            long interval = OfflineConfig.getInstance().getCleanInterval();

            for (Map.Entry<String, List<WorkSpec>> entry : map.entrySet()) {
                // Starting at 0 means a chain whose specs all have enqueuedAt 0 always counts as
                // older than any interval smaller than the current time.
                long maxTime = 0;
                String chainId = entry.getKey();
                List<WorkSpec> workSpecs = entry.getValue();
                for (WorkSpec spec : workSpecs) {
                    maxTime = Math.max(maxTime, spec.enqueuedAt);
                }
                if (t - maxTime > interval) {
                    mLogger.debug(TAG, "cleanUpDataBase chain: " + chainId);
                    // Deletes by the chain-id tag, not by the completed tag, so every spec of an
                    // expired chain carrying that tag is removed together.
                    dao.deleteWithTag(Helper.Tag.chainId(chainId));
                }
            }
            mLogger.debug(TAG, "cleanUpDataBase end");
        } catch (Throwable t) {
            // Any Throwable is only logged, so a database error never escapes to the worker thread
            // that calls this method.
            mLogger.error(TAG, "cleanUpDataBase error", t);
        }
    }

    /**
     * Delete all work items of a chain
     * @param chainId chain id group works to a link which link id is chainId
     */
    public Observable<Boolean> deleteChain(String chainId) {
        if (TextUtils.isEmpty(chainId)) {
            return Observable.just(false);
        }
        // The prune starts only when the Observable is subscribed. The Operation's state is then
        // observed on the main handler, and its outcome becomes a single true-and-complete or an
        // error.
        return Observable.create(emitter -> {
                    Operation operation = WorkManager.getInstance()
                            .pruneWorkForTag(Helper.Tag.chainId(chainId));
                    OperationObserver observer = new OperationObserver(operation) {
                        @Override
                        public void onFailure(Throwable t) {
                            mLogger.debug(TAG, "deleteChain failed for chain: " + chainId + ", msg: " + t.getMessage());
                            // Only the message survives. The original throwable's type and stack
                            // are replaced by a new RuntimeException, unlike processOfflineWork,
                            // which forwards the throwable itself.
                            emitter.onError(new RuntimeException(t.getMessage()));
                        }

                        @Override
                        public void onSuccess() {
                            mLogger.debug(TAG, "deleteChain succeeded for chain: " + chainId);
                            emitter.onNext(true);
                            emitter.onCompleted();
                        }
                    };
                    // Registration is posted to the main thread through MainHandlerSchedulers,
                    // because the observer is attached with observeForever on the operation state.
                    MainHandlerSchedulers.post(() -> operation.getState().observeForever(observer));
                },
                Emitter.BackpressureMode.LATEST);
    }


    /**
     * Same flow as deleteChain, but pruneWorkForTagWithState limits the prune to the chain's works
     * in the given state. The state is passed through unchecked.
     */
    public Observable<Boolean> deleteChainWithState(String chainId, WorkInfo.State state) {
        if (TextUtils.isEmpty(chainId)) {
            return Observable.just(false);
        }
        return Observable.create(emitter -> {
                    Operation operation = WorkManager.getInstance()
                            .pruneWorkForTagWithState(Helper.Tag.chainId(chainId), state);
                    final OperationObserver observer = new OperationObserver(operation) {
                        @Override
                        public void onFailure(Throwable t) {
                            mLogger.debug(TAG, "deleteChain failed for chain: " + chainId + ", msg: " + t.getMessage());
                            emitter.onError(new RuntimeException(t.getMessage()));
                        }

                        @Override
                        public void onSuccess() {
                            mLogger.debug(TAG, "deleteChain succeeded for chain: " + chainId);
                            emitter.onNext(true);
                            emitter.onCompleted();
                        }
                    };
                    MainHandlerSchedulers.post(() -> operation.getState().observeForever(observer));
                },
                Emitter.BackpressureMode.LATEST);
    }

    /**
     * Returns a chain status code: 0 not run (or nothing found), 1 running, 2 all succeeded, 3
     * partly failed. It queries by the completed tag built for the chain and blocks on get()
     * inside the IO thread. Unlike its siblings, it does not check for an empty chainId.
     */
    public Observable<Integer> getChainState(String chainId) {
        return Observable.fromCallable(() -> {
                    List<WorkInfo> workInfos = WorkManager.getInstance()
                            .getWorkInfosByTag(Helper.Tag.buildCompleted(chainId)).get();

                    if (workInfos == null || workInfos.isEmpty()) {
                        return 0;
                    }

                    boolean hasFailed = false;
                    boolean allSucceeded = true;
                    boolean hasPendingOrRunning = false;

                    // FAILED anywhere wins and stops the scan early. Example: [SUCCEEDED, RUNNING]
                    // leaves allSucceeded false and hasPendingOrRunning true, so the result is 1.
                    // [SUCCEEDED, CANCELLED] sets neither flag, so the result is 0.
                    for (WorkInfo workInfo : workInfos) {
                        WorkInfo.State state = workInfo.getState();
                        if (state == WorkInfo.State.FAILED) {
                            hasFailed = true;
                            break;
                        }
                        if (state != WorkInfo.State.SUCCEEDED) {
                            allSucceeded = false;
                        }
                        if (state == WorkInfo.State.RUNNING ||
                                state == WorkInfo.State.BLOCKED ||
                                state == WorkInfo.State.ENQUEUED) {
                            hasPendingOrRunning = true;
                        }
                    }

                    if (hasFailed) {
                        return 3; //部分失败
                    }
                    if (allSucceeded) {
                        return 2; //全部成功
                    }
                    if (hasPendingOrRunning) {
                        return 1; //执行中
                    }
                    return 0; //未执行
                }
        ).subscribeOn(PosSchedulers.getIoScheduler());
    }
    /**
     * Get work info of specified chain
     * @param chainId chain id group works to a link which link id is chainId
     */
    public Observable<WritableNativeArray> getWorkInfo(String chainId) {
        // An empty id yields an empty array immediately. Otherwise the chain-id tag is
        // fuzzy-matched in the DAO, and the matching specs are converted for the React Native
        // bridge.
        if (TextUtils.isEmpty(chainId)) {
            return Observable.just(new WritableNativeArray());
        }
        return Observable.fromCallable(() ->
                        Converter.convertWorkInfoList(WorkManager.getInstance()
                                .getWorkDatabase()
                                .workSpecDao()
                                .getWorkStatusPojoForTagWithFuzzyMatch(Helper.Tag.chainId(chainId))))
                .subscribeOn(PosSchedulers.getIoScheduler());
    }

    /**
     * 一次性把list<chainId>的数据拿出来
     */
    public Observable<WritableNativeArray> getWorkInfos(List<String> chainIds) {
        // Runs one fuzzy tag query per non-empty chain id and merges the results in input order
        // before converting them once. Blank ids are skipped, and the elapsed time is logged at
        // error level under perfTrace.
        if (chainIds == null || chainIds.isEmpty()) {
            return Observable.just(new WritableNativeArray());
        }
        return Observable.fromCallable(() -> {
                    long t = SntpClock.currentTimeMillis();
                    WorkSpecDao dao = WorkManager.getInstance()
                            .getWorkDatabase()
                            .workSpecDao();
                    List<WorkSpec> allResult = new ArrayList<>();
                    for (String chainId : chainIds) {
                        if (TextUtils.isEmpty(chainId)) {
                            continue;
                        }
                        List<WorkSpec> result = dao.getWorkStatusPojoForTagWithFuzzyMatch(Helper.Tag.chainId(chainId));
                        allResult.addAll(result);
                    }
                    Log.e("perfTrace", "getWorkInfos: " + (SntpClock.currentTimeMillis() - t));
                    return Converter.convertWorkInfoList(allResult);
                })
                .subscribeOn(PosSchedulers.getIoScheduler());
    }


    // IWorkManagerDelegate =================================================================

    @Override
    public void notifyWorkExecuteStart(String id, long executeTimeAt, long enqueuedTimeAt) {
        // Splits the combined id into its chain and work parts for schedule-time reporting. Unlike
        // the other callbacks, it does not validate the id first.
        String chainId = Helper.Id.chainId(id);
        String realWorkId = Helper.Id.workId(id);
        mLogger.reportScheduleTime(chainId, realWorkId, executeTimeAt, enqueuedTimeAt);
    }
    @Override
    public void notifyWorkFailed(String id, List<String> tags, long executeStartTime, long executeEndTime, int retryCount, boolean isFirst, String failedReason) {
        mLogger.debug(TAG, "notifyWorkFailed: " + id + ", failedReason: " + failedReason);
        if (!Helper.Id.validated(id)) {
            return;
        }
        String chainId = Helper.Id.chainId(id);
        String realWorkId = Helper.Id.workId(id);
        boolean isCompleted = Helper.Tag.isCompleted(tags);
        if (isFirst) {
            mLogger.reportChainFailure(chainId, realWorkId, isCompleted);
            chainStateSubject.onNext(new ChainState(chainId, 3));
        }
        mLogger.reportWorkFailure(chainId, realWorkId, isCompleted);
        mLogger.reportExecuteTime(chainId, realWorkId, executeStartTime, executeEndTime, retryCount);
        workStateSubject.onNext(new WorkState(chainId, realWorkId, 3, failedReason));
    }

    @Override
    public void notifyWorkSuccess(String id, List<String> tags, long executeStartTime, long executeEndTime, int retryCount) {
        mLogger.debug(TAG, "notifyWorkSuccess: " + id);
        if (!Helper.Id.validated(id) || CollectionUtils.isEmpty(tags)) {
            return;
        }
        String chainId = Helper.Id.chainId(id);
        String realWorkId = Helper.Id.workId(id);
        boolean isCompleted = Helper.Tag.isCompleted(tags);

        if (isCompleted) {
            mLogger.reportChainSuccess(chainId, true);
            chainStateSubject.onNext(new ChainState(chainId, 2));
        }
        mLogger.reportWorkSuccess(chainId, realWorkId, isCompleted);
        mLogger.reportExecuteTime(chainId, realWorkId, executeStartTime, executeEndTime, retryCount);
        workStateSubject.onNext(new WorkState(chainId, realWorkId, 2, null));
    }


    /**
     * Retry one work
     * @param chainId chain id
     * @param workId workId id
     */
    public Observable<Boolean> workRetry(String chainId, String workId) {
        // Both ids must be non-empty, because the combined id built from them is what retryWork
        // looks up.
        if (TextUtils.isEmpty(chainId) || TextUtils.isEmpty(workId)) {
            return Observable.just(false);
        }
        // There is no subscribeOn here, unlike chainRetry, so retryWork runs on whichever thread
        // subscribes.
        return Observable.fromCallable(() -> {
            WorkManager.getInstance().retryWork(Helper.Id.build(chainId, workId));
            return true;
        });
    }

    /**
     * Prunes the whole WorkManager database rather than one chain, using the same
     * Operation-to-emitter bridge as deleteChain.
     */
    public Observable<Boolean> cleanDatabase() {
        return Observable.create(emitter -> {
                    Operation op = WorkManager.getInstance().pruneDatabase();
                    OperationObserver observer = new OperationObserver(op) {
                        @Override
                        public void onFailure(Throwable t) {
                            mLogger.debug(TAG, "cleanDatabase failed, msg: " + t.getMessage());
                            emitter.onError(new RuntimeException(t.getMessage()));
                        }

                        @Override
                        public void onSuccess() {
                            mLogger.debug(TAG, "cleanDatabase succeeded");
                            emitter.onNext(true);
                            emitter.onCompleted();
                        }
                    };
                    MainHandlerSchedulers.post(() -> op.getState().observeForever(observer));
                },
                Emitter.BackpressureMode.LATEST);
    }

    /**
     * @return true when not logged in
     */
    @Override
    public boolean isBlocking() {
        // Blocking only while setLogin(false) is in effect. Because isLogin starts as true, the
        // manager starts out non-blocking.
        return !isLogin ;
    }

    public boolean isOfflineSystemAvailable() {
        // All three must hold: the post-flow switch in OfflineConfig is on, a WorkManager instance
        // exists, and it reports itself initialized.
        return OfflineConfig.getInstance().isPostFlowEnable() && WorkManager.getInstance() != null && WorkManager.getInstance().initialized();
    }

    /**
     * Listen chain state changes
     * Upper layer should unsubscribe manually
     */
    public Observable<ChainState> observeChainStateChanges() {
        // asObservable hides the subject, so subscribers can listen but cannot emit. Subscriptions
        // are never ended here.
        return chainStateSubject.asObservable();
    }

    /**
     * Listen work state changes
     * Upper layer should unsubscribe manually
     */
    public Observable<WorkState> observeWorkStateChanges() {
        return workStateSubject.asObservable();
    }

    /**
     * Process work
     * @param offlineWork Dynamic work content
     */
    public Observable<OfflineWork> processOfflineWork(@NonNull OfflineWork offlineWork) {
        // The request comes from the configured factory. With dependencies, it is chained after
        // the existing works named by chain id plus each dependency's work id. Without
        // dependencies, it is enqueued alone through enqueueDynamic. On success, the same
        // OfflineWork is emitted back.
        return Observable.create(emitter -> {
            // The whole work is serialized with Gson on every call, only for this debug log.
            mLogger.debug(TAG,
                "processOfflineWork: " + new Gson().toJson(offlineWork));

            List<Dependency> dependencies = offlineWork.getDependencies();
            OneTimeWorkRequest workRequest;

                workRequest = WorkRequestFactoryProvider.getWorkRequestFactory().createWorkRequest(offlineWork);


            Operation operation;
            if (dependencies != null && !dependencies.isEmpty()) {
                // One combined id per dependency, in list order, all under this work's own chain
                // id. For example, chain c1 with dependencies a and b gives the ids built from
                // (c1, a) and (c1, b).
                String[] ids = new String[dependencies.size()];
                for (int i = 0; i < dependencies.size(); ++i) {
                    Dependency dependency = dependencies.get(i);
                    ids[i] = Helper.Id.build(offlineWork.getChainId(), dependency.getWorkId());
                }

                operation = WorkManager.getInstance()
                        .beginWithId(ids)
                        .then(workRequest)
                        .enqueue();

                mLogger.debug(TAG,
                        "Enqueued work with dependencies: " + Arrays.toString(ids));
            } else {
                operation = WorkManager.getInstance().enqueueDynamic(workRequest);

                mLogger.debug(TAG,
                        "Enqueued independent work: " + offlineWork.getWorkId());
            }

            final Operation finalOperation = operation;
            OperationObserver observer = new OperationObserver(finalOperation) {
                @Override
                public void onFailure(Throwable t) {
                    String msg = t.getMessage();
                    mLogger.debug(TAG, "Enqueue failed for work: " + offlineWork.getWorkId() + ", msg: " + msg);
                    // The original throwable is forwarded unchanged, unlike the delete and clean
                    // methods, which wrap the message.
                    emitter.onError(t);
                }

                @Override
                public void onSuccess() {
                    mLogger.debug(TAG,
                            "Enqueue succeeded for work: " + offlineWork.getWorkId());
                    emitter.onNext(offlineWork);
                    emitter.onCompleted();
                }
            };

            // As in the other bridges, the observer is attached on the main thread, and the
            // emitter only completes when the operation reports success or failure.
            MainHandlerSchedulers.post(() -> finalOperation.getState().observeForever(observer));
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Written from any thread. The volatile field makes the new value visible to later isBlocking
     * calls.
     */
    public void setLogin(boolean login) {
        isLogin = login;
    }
}
