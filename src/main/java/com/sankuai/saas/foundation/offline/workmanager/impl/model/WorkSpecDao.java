/*
 * Declares every read and write the engine makes on stored works, used in a fixed pattern. A
 * scheduling pass may reset the marks, then reads the eligible works and stamps them. A run reads
 * one WorkSpec, sets it RUNNING, merges getInputsFromPrerequisites into its input, and finally
 * writes state, output and finish time.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.model;

import com.sankuai.saas.foundation.offline.workmanager.Data;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;

import java.util.List;

/**
 * Reads and writes of the workspec table. States are stored as ints (see WorkTypeConverters); works
 * are linked to tags through worktag, to names through workname and to prerequisites through
 * dependency.
 */
public interface WorkSpecDao {

    void delete(String id);

    void deleteWithTag(String tag);

    void deleteWithTagAndState(String tag, WorkInfo.State state);

    List<String> getAllUnfinishedWork();

    List<String> getAllWorkSpecIds();

    /**
     * Schedulers calls this inside its transaction with the configuration's maximum scheduler
     * limit.
     */
    List<WorkSpec> getEligibleWorkForScheduling(int schedulerLimit);

    List<WorkSpec> getEnqueuedWork();

    /**
     * runWork merges these after the work's own input, in list order.
     */
    List<Data> getInputsFromPrerequisites(String id);

    List<WorkSpec> getScheduledWork();

    /**
     * failDependents treats a null result as a work with nothing to fail.
     */
    WorkInfo.State getState(String id);

    List<String> getUnfinishedWorkWithName(String name);

    List<String> getUnfinishedWorkWithTag(String tag);

    WorkSpec getWorkSpec(String id);

    List<WorkSpec> getWorkSpecIdAndStatesForName(String name);

    List<WorkSpec> getWorkSpecListWithTag(String tag);

    WorkSpec[] getWorkSpecs(List<String> ids);

    List<WorkSpec> getWorkStatusPojoForTag(String tag);

    List<WorkSpec> getWorkStatusPojoForTagWithFuzzyMatch(String tag);

    /**
     * runWork calls this together with the ENQUEUED reset when a worker returns Retry.
     */
    int incrementWorkSpecRunAttemptCount(String id);

    void insertWorkSpec(WorkSpec workSpec);

    int markWorkSpecExecuted(String id, long executedAt);

    int markWorkSpecExecutedFinish(String id, long executedFinishAt);

    /**
     * Schedulers passes the current time. runWork passes SCHEDULE_NOT_REQUESTED_YET to unmark a
     * work it gives back.
     */
    int markWorkSpecScheduled(String id, long scheduleRequestedAt);

    void pruneFinishedWorkWithZeroDependentsIgnoringKeepForAtLeast();

    int resetBlockWorkSpec(String id);

    /**
     * WorkManagerImpl.schedule() calls this before each full scheduling pass.
     */
    int resetScheduledState();

    int resetWorkSpec(String id);

    int resetWorkSpecRunAttemptCount(String id);

    void setOutput(String id, Data output);

    void setPeriodStartTime(String id, long startTime);

    /**
     * Varargs. runWork and the dependency helpers pass one id at a time.
     */
    int setState(WorkInfo.State state, String... ids);

    /**
     * The list overload of getState(String).
     */
    List<WorkInfo.State> getState(List<String> ids);
}
