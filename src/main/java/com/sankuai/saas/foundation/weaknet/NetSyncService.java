package com.sankuai.saas.foundation.weaknet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.weaknet.module.NetSyncTask;
import com.sankuai.saas.foundation.weaknet.module.Sync;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Entry point for weak-network sync, obtained through BundlePlatform.getService.
 */
public interface NetSyncService {
    /**
     * Name of the init task that WeakNetActivator registers with Aurora.
     */
    String WEAK_NET_INIT_TASK = "WEAK_NET_INIT_TASK";

    /**
     * 判断网络同步开关打开状态
     * 
     * @return boolean
     */
    boolean enableSync();

    /**
     * 执行一个定制化弱网同步任务
     * 
     * @param task 需要执行的定制化任务
     */
    Observable<String> execute(@NonNull NetSyncTask task);

    /**
     * 执行一个标准化弱网同步任务
     *
     * @param message 消息体
     * @param taskName NetSyncTask的TaskName
     * @param extensionTask 额外任务处理
     */
    Observable<String> execute(@NonNull String taskName, String message, @Nullable Map<String, String> headerMap,
            @Nullable Map<String, Object> bodyParamsMap, @Nullable Sync extensionTask);

    /**
     * 按条件过滤同步任务
     *
     * @param checker 过滤条件
     * @return 过滤后的同步任务
     */
    List<NetSyncTask> filter(@Nullable Func1<NetSyncTask, Boolean> checker);

    /**
     * Emits each sync task as it finishes.
     */
    Observable<NetSyncTask> observeTaskFinish();

    /**
     * 手动触发同步
     * 
     * @param hasBackendTask 是否执行必须执行的后台任务
     */
    Observable<String> doSync(boolean hasBackendTask);
}
