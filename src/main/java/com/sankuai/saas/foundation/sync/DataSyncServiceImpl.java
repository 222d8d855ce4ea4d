/*
 * Runs registered sync tasks for an event flag and reports progress over EventBus. sync moves each
 * request onto PosSchedulers' single scheduler. There syncInternal refuses flags that overlap
 * running ones, and startSyncInternal groups matching task names under the requested flag and
 * starts idle tasks. Each task reports through a PublishSubject to a DataSyncObserver on that
 * scheduler, which updates its bean and calls notifySyncResultInternal. That posts one
 * DataSyncMessage per group and clears the flags of finished groups, and once every bean has ended
 * all state is reset.
 */
package com.sankuai.saas.foundation.sync;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.sync.message.DataSyncMessage;
import com.sankuai.saas.foundation.sync.task.IDataSyncTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.subjects.PublishSubject;

@Service(service = DataSyncService.class)
final class DataSyncServiceImpl extends ABundleService implements DataSyncService {
    private static final String TAG = "DataSync";
    private static final int IDLE = 1;
    private static final int RUNNING = 2;
    private static final int SUCCESS = 3;
    private static final int FAIL = 4;
    private static final int NOTIFY_PROGRESS = 1;
    private static final int NOTIFY_SUCCESS = 2;
    private static final int NOTIFY_FAIL = 3;

    /**
     * Bitmask of flags whose groups are still running: syncInternal checks it, startSyncInternal
     * sets bits and notifySyncResultInternal clears them.
     */
    private int dataSyncFlag = 0;

    /**
     * Keyed by the DataSync annotation name, so every flag group that names a task shares one
     * bean.
     */
    private final Map<String, DataSyncTaskBean> syncTaskBeanMap = new HashMap<>();
    /**
     * Keyed by the exact eventFlag passed to sync, not by single bits: sync(12) makes one group
     * under 12.
     */
    private final SparseArray<Set<String>> syncTaskNameSetMap = new SparseArray<>();
    private final Map<Class<? extends IDataSyncTask>, Pair<String, Integer>> syncTaskClzMap = DataSyncManager.getInstance().getDataSyncOpeClzMap();

    private class DataSyncObserver implements Observer<Integer> {

        private final DataSyncTaskBean syncTaskBean;

        private DataSyncObserver(DataSyncTaskBean syncTaskBean) {
            this.syncTaskBean = syncTaskBean;
        }

        @Override
        public void onCompleted() {
            if (SaContext.isBeta()) {
                Log.d("NetSync", syncTaskBean.name + " sync complete");
            }
            // On the next matching sync, startSyncInternal replaces any SUCCESS or FAIL bean with
            // a fresh task instance.
            syncTaskBean.dataSyncTask = null;
            syncTaskBean.state = SUCCESS;
            syncTaskBean.progress = 100;
            notifySyncResultInternal(NOTIFY_SUCCESS);
        }

        @Override
        public void onError(Throwable e) {
            CodeLogService service = BundlePlatform.getService(CodeLogService.class);
            service.report(service.obtainMessage()
                    .setScene("NetSync")
                    .setModule(syncTaskBean.name)
                    .setEvent(syncTaskBean.name)
                    .setThrowable(e));
            syncTaskBean.dataSyncTask = null;
            // progress keeps its last reported value, which is what a failed task adds to its
            // group's average.
            syncTaskBean.state = FAIL;
            notifySyncResultInternal(NOTIFY_FAIL);
        }

        @Override
        public void onNext(Integer progress) {
            syncTaskBean.progress = progress;
            notifySyncResultInternal(NOTIFY_PROGRESS);
        }
    }

    @WorkerThread
    private void notifySyncResultInternal(int notifyType) {
        int count = syncTaskNameSetMap.size();
        for (int i = 0; i < count; i++) {
            //遍历当前任务，这里是可能执行多个 flag 任务
            Set<String> set = syncTaskNameSetMap.valueAt(i);
            if (set == null) {
                continue;
            }

            // Each bean adds 100 when it succeeded, its last progress when it failed or is
            // running, and 0 when idle. Example: success, failed at 40 and running at 50 give 190
            // / 3 = 63.
            int taskCount = set.size();
            int processCount = 0;
            int totalProgress = 0;
            int successCount = 0;
            int failCount = 0;

            for (String name : set) {
                DataSyncTaskBean para = syncTaskBeanMap.get(name);
                if (para != null && para.state == SUCCESS) {
                    successCount++;
                    processCount++;
                    totalProgress += 100;
                } else if (para != null && para.state == FAIL) {
                    failCount++;
                    processCount++;
                    totalProgress += para.progress;
                } else if (para != null && para.state == RUNNING) {
                    totalProgress += para.progress;
                } else if (para == null) {
                    // A name without a bean throws only in debug mode; otherwise it counts as not
                    // yet processed.
                    if (SaContext.isDebugMode()) {
                        throw new IllegalStateException("任务数据Bean不得为空");
                    }
                }
            }

            //百分比
            int progress;
            if (successCount == taskCount) {
                progress = 100;
            } else {
                progress = (int) (1.0f * totalProgress / taskCount);
            }

            // When every task in the group has ended, its flag bits are cleared: dataSyncFlag 12
            // with group 4 finished becomes 12 & ~4 = 8, so sync(4) can run again.
            if (processCount == taskCount) {
                dataSyncFlag = dataSyncFlag & ~syncTaskNameSetMap.keyAt(i);
            }

            // A message is posted for every group on each call, including progress updates from
            // tasks in other groups; DataSyncManager re-arms its timer when complete equals total.
            DataSyncMessage message = new DataSyncMessage();
            message.setEventFlag(syncTaskNameSetMap.keyAt(i));
            message.setProgress(progress);
            message.setTotal(taskCount);
            message.setSuccess(successCount);
            message.setFail(failCount);
            message.setComplete(successCount + failCount);
            EventBus.getDefault().post(message);

        }

        boolean isAllComplete = true;
        for (DataSyncTaskBean taskBean : syncTaskBeanMap.values()) {
            if (isAllComplete && (taskBean.state == SUCCESS || taskBean.state == FAIL)) {
                continue;
            }
            isAllComplete = false;
        }

        // Resetting drops finished beans and groups so the next sync starts from empty maps; an
        // empty bean map also counts as all complete.
        if (syncTaskNameSetMap.size() == 0 || isAllComplete) {
            dataSyncFlag = 0;
            syncTaskBeanMap.clear();
            syncTaskNameSetMap.clear();
        }
    }

    private void startSyncInternal(int eventFlag) {
        dataSyncFlag = dataSyncFlag | eventFlag;

        //1.按照每个 eventFlag 分组合并
        for (Map.Entry<Class<? extends IDataSyncTask>,
                Pair<String, Integer>> entry : syncTaskClzMap.entrySet()) {

            if (entry.getValue().first == null
                    || entry.getValue().second == null) {
                Log.d(TAG, "the data sync operation shouldn't be empty");
                continue;
            }

            // A task joins when its flag shares any bit with eventFlag: a task flagged 4 joins
            // sync(4) and sync(12) but not sync(8).
            if ((entry.getValue().second & eventFlag) > 0) {
                //1.check if already has task map
                Set<String> flagSet = syncTaskNameSetMap.get(eventFlag);
                if (flagSet == null) {
                    flagSet = new HashSet<>();
                    syncTaskNameSetMap.put(eventFlag, flagSet);
                }

                //2.遍历任务Map，并且更新逻辑
                flagSet.add(entry.getValue().first);
                DataSyncTaskBean bean = syncTaskBeanMap.get(entry.getValue().first);
                // A running or idle bean is reused, so a task already in progress for another
                // group isn't started twice; an ended bean gets a new instance, which needs a
                // no-argument constructor.
                if (bean == null || bean.state == SUCCESS || bean.state == FAIL) {
                    try {
                        IDataSyncTask task = entry.getKey().newInstance();
                        syncTaskBeanMap.put(entry.getValue().first, new DataSyncTaskBean(task));
                    } catch (Exception e) {
                        Log.d(TAG, "init data sync operation instance fail", e);
                        // If creation fails and an older ended bean exists, the name stays in the
                        // group and that bean counts as already done.
                        if (bean == null) {
                            flagSet.remove(entry.getValue().first);
                        }
                    }
                }
            }
        }

        //begin sync
        for (DataSyncTaskBean bean : syncTaskBeanMap.values()) {
            if (bean.state == IDLE && bean.dataSyncTask != null) {
                bean.state = RUNNING;
                PublishSubject<Integer> subject = PublishSubject.create();
                // Subscribing before execute means no emission is missed, because a PublishSubject
                // doesn't replay; progress values that back up are dropped.
                subject.onBackpressureDrop()
                        .observeOn(PosSchedulers.getSingleScheduler())
                        .subscribe(new DataSyncObserver(bean));

                // 执行弱网任务
                bean.dataSyncTask.execute(subject);
            } else if (bean.state == IDLE) {
                if (SaContext.isDebugMode()) {
                    throw new IllegalStateException("the idle task shouldn't be null, the task is " + bean.name);
                }
                // An idle bean without a task is marked failed so it can't keep its groups from
                // finishing.
                bean.state = FAIL;
            }
        }

        Set<String> requestedSet = syncTaskNameSetMap.get(eventFlag);
        // If every matching task failed to be created, the group is empty; notifying now posts a
        // message with total 0, clears the flag bits and may reset all state.
        if (requestedSet != null && requestedSet.isEmpty()) {
            notifySyncResultInternal(NOTIFY_FAIL);
        }
    }

    private boolean syncInternal(int eventFlag) {
        // Refuses any overlap: with flag 4 running, sync(12) returns false while sync(8) starts.
        if ((dataSyncFlag & eventFlag) == 0) {
            startSyncInternal(eventFlag);
            return true;
        }
        Log.d(TAG, String.format("shouldn't execute the same data sync task with dataSyncFlag = %x", eventFlag));
        return false;
    }

    @Override
    public void syncImmediately(int eventFlag) {
        // The Boolean result is ignored, so a refused request passes silently; only an error is
        // reported to CodeLogService.
        sync(eventFlag).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable errorCode) {
                CodeLogService service = BundlePlatform.getService(CodeLogService.class);
                service.report(service.obtainMessage()
                        .setScene("NetSync")
                        .setModule("flags")
                        .setEvent(String.valueOf(eventFlag))
                        .setThrowable(errorCode));
            }

            @Override
            public void onNext(Boolean isSuccess) {

            }
        });
    }

    @Override
    public Observable<Boolean> sync(int eventFlag) {
        // Observing on the single scheduler before map makes syncInternal and the shared state it
        // touches run on the same scheduler the task observers use.
        return Observable.just(eventFlag)
                .observeOn(PosSchedulers.getSingleScheduler())
                .map(this::syncInternal);
    }

    /**
     * 单个同步任务的执行状态与进度
     */
    private static class DataSyncTaskBean {

        private int progress;
        private final int total = 100;
        private int state = IDLE;
        private final String name;

        @Nullable
        private IDataSyncTask dataSyncTask;

        private DataSyncTaskBean(@NonNull IDataSyncTask dataSyncTask) {
            this.dataSyncTask = dataSyncTask;
            // name is the class's simple name, used for logs and reports; it can differ from the
            // annotation name that keys syncTaskBeanMap.
            this.name = dataSyncTask.getClass().getSimpleName();
        }

        @Override
        public String toString() {
            return "TaskBean [" + name + ", progress = " + progress + ", state = " + state + "]";
        }
    }
}
