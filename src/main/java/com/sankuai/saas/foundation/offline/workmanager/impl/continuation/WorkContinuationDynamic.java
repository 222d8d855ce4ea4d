/*
 * Dynamic counterpart of the chain API, offering then to append OneTimeWorkRequests and enqueue to
 * submit, but no combine. The single-request then delegates to the list overload.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.continuation;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.OneTimeWorkRequest;
import com.sankuai.saas.foundation.offline.workmanager.Operation;

import java.util.Collections;
import java.util.List;

/**
 * 和 WorkContinuation 对应的动态版本
 *
 * @hide
 */
public abstract class WorkContinuationDynamic {

    /**
     * 构建单个 OneTimeWorkRequest 的后续状态
     */
    @NonNull
    public final WorkContinuationDynamic then(@NonNull OneTimeWorkRequest work) {
        // Wraps the request in an immutable one-element list, so implementations see a batch of
        // one.
        return then(Collections.singletonList(work));
    }

    /**
     * 构建一批 OneTimeWorkRequest 的后续状态
     */
    @NonNull
    public abstract WorkContinuationDynamic then(@NonNull List<OneTimeWorkRequest> work);

    /**
     * 提交 WorkContinuationDynamic，使其开始执行
     */
    @NonNull
    public abstract Operation enqueue();
}
