/*
 * Defines the abstract shape of a work chain: then appends OneTimeWorkRequests after the current
 * ones, enqueue submits the chain and returns an Operation, and combine merges several chains. The
 * single-request then delegates to the list overload, and combine delegates to the first
 * continuation's combineInternal, so subclasses decide how merging works.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.continuation;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.sankuai.saas.foundation.offline.workmanager.OneTimeWorkRequest;
import com.sankuai.saas.foundation.offline.workmanager.Operation;

import java.util.Collections;
import java.util.List;

/**
 * WorkContinuation 可以构建工作流，可以在一批 OneTimeWorkRequest 之后追加后续任务，
 * 也可以和其他 WorkContinuation 合并
 */
public abstract class WorkContinuation {

    /**
     * 构建单个 OneTimeWorkRequest 的后续状态
     */
    @NonNull
    public final WorkContinuation then(@NonNull OneTimeWorkRequest work) {
        // Wraps the request in an immutable one-element list, so subclasses only handle the batch
        // case.
        return then(Collections.singletonList(work));
    }

    /**
     * 构建一批 OneTimeWorkRequest 的后续状态
     */
    @NonNull
    public abstract WorkContinuation then(@NonNull List<OneTimeWorkRequest> work);

    /**
     * 提交 WorkContinuation，使其开始执行
     */
    @NonNull
    public abstract Operation enqueue();

    /**
     * 合并多个 WorkContinuation
     *
     * @param continuations Collection of WorkContinuation
     */
    @NonNull
    public static WorkContinuation combine(@NonNull List<WorkContinuation> continuations) {
        // The list must be non-empty, or get(0) throws IndexOutOfBoundsException; the first
        // element receives the whole list, itself included.
        WorkContinuation first = continuations.get(0);

        return first.combineInternal(continuations);
    }

    /**
     * 合并多个 WorkContinuation
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    protected abstract WorkContinuation combineInternal(@NonNull List<WorkContinuation> continuations);

}
