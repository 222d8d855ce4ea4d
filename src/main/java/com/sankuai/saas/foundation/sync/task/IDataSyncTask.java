package com.sankuai.saas.foundation.sync.task;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import rx.subjects.Subject;

/**
 * <p>
 *      数据同步任务接口
 * </p>
 */
@Keep
public interface IDataSyncTask {

    /**
     * 数据同步任务执行定义
     *
     * @param syncSubject 数据同步任务执行情况回传实体
     */
    void execute(@NonNull Subject<Integer, Integer> syncSubject);
}
