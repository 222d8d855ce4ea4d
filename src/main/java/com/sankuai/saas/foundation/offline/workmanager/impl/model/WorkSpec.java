package com.sankuai.saas.foundation.offline.workmanager.impl.model;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.BackoffPolicy;
import com.sankuai.saas.foundation.offline.workmanager.Constraints;
import com.sankuai.saas.foundation.offline.workmanager.Data;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;

/**
 * One row of the workspec table: the stored description and progress of a single work. Times are
 * milliseconds; schedule_requested_at is -1 while the work is not handed to a scheduler.
 */
public final class WorkSpec {

    public static final long SCHEDULE_NOT_REQUESTED_YET = -1;

    public String id;

    public WorkInfo.State state = WorkInfo.State.ENQUEUED;

    public String workerClassName;

    public String inputMergerClassName;

    public Data input = Data.EMPTY;

    public Data output = Data.EMPTY;

    public long initialDelay;

    public long intervalDuration;

    public long flexDuration;

    public Constraints constraints = Constraints.NONE;

    public int runAttemptCount;

    /**
     * The most retries the work is allowed.
     */
    public int backoffRetryCount;

    public BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;

    public long backoffDelayDuration = 30 * 1000L;

    public long periodStartTime;

    public long minimumRetentionDuration;

    public long scheduleRequestedAt = SCHEDULE_NOT_REQUESTED_YET;

    public long enqueuedAt;

    public long executedAt;

    public long executedFinishAt;

    public String extra;

    public WorkSpec(@NonNull String id, @NonNull String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }

    /**
     * The delay before the next attempt: LINEAR grows by the backoff delay per attempt,
     * EXPONENTIAL doubles it per attempt.
     */
    public long calculateBackoffDelay() {
        if (runAttemptCount <= 0) {
            return 0;
        }
        if (backoffPolicy == BackoffPolicy.LINEAR) {
            return backoffDelayDuration * runAttemptCount;
        }
        return (long) (backoffDelayDuration * Math.scalb(1.0f, runAttemptCount - 1));
    }

    @Override
    public String toString() {
        return "{WorkSpec: " + id + "}";
    }
}
