/*
 * Tracks print job state in static structures shared by all callers: a 1024-entry cache from job
 * id to status, a map remembering jobs that ended in TIMEOUT or NOT_FULL_TICKET, listener and
 * filter sets, and two executors. checkAndInsertJob2 admits a job as WAITING unless it is already
 * WAITING or DONE. filterJob can fail a job as FAULT, and scheduleJob2 either fails it from the
 * driver's state or hands it to the driver. updateJobStatus records each change in the cache, the
 * map and the database, then notifies listeners on the notify executor. initExecutors must run
 * before notifications are delivered and starts an hourly database purge; release empties
 * everything and stops both executors.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.LruCache;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.parser.PaperMapping;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.DBUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 管理打印任务列表<br/>
 * 负责过滤重复任务，对打印任务的状态进行变更，更新到缓存<br/>
 */

class JobManager {
    /**
     * After release, notifications stop until initExecutors runs again, because notifyJobListeners
     * returns early while the notify executor is inactive.
     */
    static void release() {

        jobCache.evictAll();

        jobStatusListeners.clear();

        jobFilters.clear();

        jobStatusMap.clear();

        if (CommonUtils.isThreadPoolActive(notifyExecutor)) {
            notifyExecutor.shutdownNow();
        }

        if (CommonUtils.isThreadPoolActive(deleteExecutor)) {
            deleteExecutor.shutdownNow();
        }
    }

    private static final Logger logger = LoggerFactory.getLogger("JobManager");

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, the age cut-off for the database purge.
     */
    private static final int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    //cache for jobId and status.
    private static final LruCache<String, JobStatus> jobCache = new LruCache<>(1024);
    /**
     * Unlike jobCache this map has no size limit: updateJobStatus adds entries on TIMEOUT or
     * NOT_FULL_TICKET and removes them only on DONE, and release clears it. It is guarded by its
     * own monitor.
     */
    private static final Map<String, JobStatus> jobStatusMap = new HashMap<>();

    //job status change listeners
    private static final CopyOnWriteArraySet<OnJobStatusListener> jobStatusListeners = new CopyOnWriteArraySet<>();

    //job filters
    private static final CopyOnWriteArraySet<JobFilter> jobFilters = new CopyOnWriteArraySet<>();

    //notify executor & delete executor in db
    private static ThreadPoolExecutor notifyExecutor;
    /**
     * Both executors stay null until initExecutors, and every use first checks isThreadPoolActive.
     */
    private static ScheduledThreadPoolExecutor deleteExecutor;

    private JobManager() {
    }

    /**
     * A job that was never inserted, has been removed, or is no longer in the cache reports
     * JOB_NOT_EXISTS rather than null.
     */
    static JobStatus getJobStatus(String jobId) {
        JobStatus status;
        synchronized (jobCache) {
            status = jobCache.get(jobId);
        }
        return status == null ? JobStatus.JOB_NOT_EXISTS : status;
    }

    /**
     * Returns true only when the job last ended in NOT_FULL_TICKET, or in TIMEOUT on a puid not
     * detected as PRIVATE_PROTO. Empty ids and any other history give false. For example, a job
     * that timed out on a PRIVATE_PROTO puid is not counted as a repeat.
     */
    static boolean isRepeat2(String jobId, String puid) {
        if (StringUtil.isEmpty(jobId) || StringUtil.isEmpty(puid)) {
            logger.info("isRepeat() -> jobId/puid is null");
            return false;
        }

        JobStatus lastStatus;
        synchronized (jobStatusMap) {
            lastStatus = jobStatusMap.get(jobId);
            if (lastStatus == JobStatus.TIMEOUT) {
                DriverType puidType = PuidUtils.detectDriverType(puid);
                if (DriverType.PRIVATE_PROTO != puidType) {
                    return true;
                }
            }
            if (lastStatus == JobStatus.NOT_FULL_TICKET) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null job or empty puid throws JOB_ERROR; the job id itself is not checked here. The
     * jobStatusMap lock is taken inside the jobCache lock through isRepeat2, and no method here
     * takes them in the reverse order, so keep it that way.
     */
    static boolean checkAndInsertJob2(PrintJob printJob) throws PrinterException {
        //1、任务，参数为空判断；
        if (printJob == null || StringUtil.isEmpty(printJob.getPuid())) {
            logger.error("printJob() -> job is null");
            throw new PrinterException(PrinterException.ErrorCode.JOB_ERROR);
        }

        //2、重复任务判断
        synchronized (jobCache) {
            JobStatus currentStatus = jobCache.get(printJob.getJobId());
            // A duplicate still waiting or already done is not re-queued, but listeners are told
            // its current status again. Any other state, such as FAULT, TIMEOUT or an unknown id,
            // is admitted as a new attempt.
            if (JobStatus.DONE == currentStatus || JobStatus.WAITING == currentStatus) {
                logger.info("checkAndInsertJob() -> job already exist -> {}", printJob.getJobId());
                //重复任务也需要通知
                notifyJobListeners(printJob.getJobId(), currentStatus);
                return false;
            }

            //set status and repeat count
            int repeat = isRepeat2(printJob.getJobId(), printJob.getPuid()) ? 1 : 0;
            // For example, a job whose last attempt was NOT_FULL_TICKET and whose repeat count is
            // 2 goes to 3; a first submission keeps its count.
            printJob.setRepeat(printJob.getRepeat() + repeat);
            printJob.setStatus(JobStatus.WAITING);

            //小票尺寸解析
            if (printJob.getPaper() == null) {
                // The paper is derived from the job's width and type only when the caller did not
                // supply one.
                printJob.setPaper(PaperMapping.findPaper(printJob.getWidth(), printJob.getType()));
            }

            //add into cache
            logger.info("checkAndInsertJob() -> put job -> {}", printJob.getJobId());
            // The job is cached as WAITING while still under the lock, so a concurrent
            // resubmission of the same id is treated as a duplicate.
            jobCache.put(printJob.getJobId(), JobStatus.WAITING);
            return true;
        }
    }

    /**
     * Runs at once, then one hour after each run finishes, deleting database jobs older than now
     * minus 24 h. It does nothing if the delete executor is inactive, which is why initExecutors
     * creates the executor before calling it.
     */
    private static void scheduleDeleteTask() {
        if (!CommonUtils.isThreadPoolActive(deleteExecutor)) {
            return;
        }

        deleteExecutor.scheduleWithFixedDelay(new SafeRunnable() {
            @Override
            public void doRun() {
                long dateTime = System.currentTimeMillis() - ONE_DAY_MILLIS;
                DBUtils.deleteJob(dateTime);
            }
        }, 0, 1, TimeUnit.HOURS);
    }

    /**
     * Null is ignored, and the set keeps one copy of an equal filter. Filters are kept in
     * insertion order, which is the order filterJob checks them.
     */
    static void addJobFilter2(JobFilter filter) {
        logger.info("addJobFilter()");
        if (filter == null) {
            return;
        }
        jobFilters.add(filter);
    }

    static void removeJobFilter2(JobFilter filter) {
        logger.info("removeJobFilter()");
        if (filter == null) {
            return;
        }
        jobFilters.remove(filter);
    }

    /**
     * Submits one task per listener to the single-thread notify executor, so callbacks run one at
     * a time in submission order. If the executor is inactive, the loop stops before any listener
     * is called; with no listeners, nothing is checked. The queue holds 1000 tasks, and beyond
     * that DiscardOldestPolicy drops the oldest pending notification.
     */
    static void notifyJobListeners(final String jobId, final JobStatus status) {
        logger.info("notifyJobListener() -> safeRun() -> jobId: {}, status: {}, listenerSize:{}", jobId, status, jobStatusListeners.size());
        for (final OnJobStatusListener listener : jobStatusListeners) {
            if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
                logger.error("notifyJobListener() -> NotifyExecutor is invalid -> jobId: {}, status: {}", jobId, status);
                return;
            }
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    listener.onJobStatusChange(jobId, status);
                }
            });
        }
    }

    static void registerJobStatusListener2(OnJobStatusListener listener) {
        logger.info("registerJobStatusListener()");
        if (listener == null) {
            return;
        }
        jobStatusListeners.add(listener);
    }

    static void unregisterJobStatusListener(OnJobStatusListener listener) {
        logger.info("unRegisterJobStatusListener()");
        if (listener == null) {
            return;
        }
        jobStatusListeners.remove(listener);
    }

    /**
     * Does nothing when the status equals the cached one (null-safe), so each change is stored and
     * announced once. For example, a TIMEOUT is cached, kept in jobStatusMap, written to the
     * database and sent to listeners; a later DONE removes the jobStatusMap entry.
     */
    static void updateJobStatus(final String puid, String jobId, JobStatus status) {
        synchronized (jobCache) {
            JobStatus previousStatus = jobCache.get(jobId);
            if (CommonUtils.isEqualNullSafe(previousStatus, status)) {
                return;
            }
            jobCache.put(jobId, status);
        }

        synchronized (jobStatusMap) {
            if (status == JobStatus.TIMEOUT || status == JobStatus.NOT_FULL_TICKET) {
                jobStatusMap.put(jobId, status);
            }
            if (status == JobStatus.DONE) {
                jobStatusMap.remove(jobId);
            }
        }

        logger.info("打印作业通知 {} {} {}", puid, jobId, status.getStatus());

        DBUtils.updateJobStatus(jobId, status);

        // NOT_FULL_TICKET stays stored as itself for repeat detection, but listeners only ever see
        // FAULT for it.
        notifyJobListeners(jobId, status == JobStatus.NOT_FULL_TICKET ? JobStatus.FAULT : status);
    }

    /**
     * Reads from the database, not from the cache.
     */
    static List<String> getJobIdsByPuid(String puid) {
        return DBUtils.getJobIds(puid);
    }

    /**
     * Notifications use one thread and a queue of 1000; the purge uses one scheduled thread. Both
     * executors are created every time this runs.
     */
    static void initExecutors() {
        notifyExecutor = new ThreadPoolExecutor(
                1, 1,
                10, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1000),
                new CustomThreadFactory("JobNotifyExecutor"),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        deleteExecutor = new ScheduledThreadPoolExecutor(1,
                new CustomThreadFactory("JobDeleteExecutor"),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        scheduleDeleteTask();
    }

    /**
     * 按顺序遍历过滤器告知任务状态
     */
    public static boolean filterJob(PrintJob job) {
        // The first filter that accepts the job, in the order filters were added, fails it as
        // FAULT and ends the loop, so later filters are not asked. The method returns false when
        // no filter accepts.
        for (JobFilter filter : jobFilters) {
            if (filter != null && filter.accept(job)) {
                logger.info("filter tag:{}", filter.getTag());
                updateJobStatus(job.getPuid(), job.getJobId(), JobStatus.FAULT);
                return true;
            }
        }
        return false;
    }

    /**
     * Only a driver whose status is OK receives the job. A null driver fails the job as
     * PRINTER_NOT_EXIST, and any other driver status is turned into a job status by
     * CommonUtils.toJobStatus.
     */
    static void scheduleJob2(PrintJob printJob, Driver driver) {
        if (driver == null) {
            logger.error("scheduleJob() -> driver is null -> puid: {}",
                    printJob.getPuid());
            updateJobStatus(printJob.getPuid(), printJob.getJobId(), JobStatus.PRINTER_NOT_EXIST);
            return;
        }

        if (DriverStatus.OK != driver.getStatus()) {
            logger.warn("scheduleJob() -> driver status is not ok -> puid: {} status: {}",
                    printJob.getPuid(), driver.getStatus());
            updateJobStatus(printJob.getPuid(), printJob.getJobId(), CommonUtils.toJobStatus(driver.getStatus()));
            return;
        }

        driver.addJob(printJob);
    }

    /**
     * Drops ids from the cache only; jobStatusMap and the database keep their entries. A later
     * resubmission of the same id can therefore still count as a repeat, while getJobStatus
     * reports JOB_NOT_EXISTS.
     */
    static void removeJobs(PrintJob[] printJobs) {
        if (printJobs == null || printJobs.length == 0) {
            return;
        }
        for (PrintJob printJob : printJobs) {
            if (printJob == null || StringUtil.isEmpty(printJob.getJobId())) {
                continue;
            }
            jobCache.remove(printJob.getJobId());
        }
    }
}
