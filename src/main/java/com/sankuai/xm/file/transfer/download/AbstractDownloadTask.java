/*
 * Runs a download as a fixed sequence of steps supplied by a subclass through IDownload: prepare,
 * checkReady, downloadFile, checkFileLength, finishDownload, then removeCache. start and resume
 * both enter the same flow after clearing one flag and setting a state. suspend and stop only set
 * volatile flags. The flow reads those flags before downloading and after a failed download or
 * length check, to tell a requested halt from an error. A failing step records its code, calls
 * notifyFailed and returns that code, while a halt returns 0 and sets state 5 (stopped) or 4
 * (suspended).
 */
package com.sankuai.xm.file.transfer.download;

import com.sankuai.xm.file.transfer.AbstractTask;
import com.sankuai.xm.file.util.FileLogUtil;

/**
 * Abstract class of download task
 */
public abstract class AbstractDownloadTask extends AbstractTask implements IDownload {
    /**
     * Volatile so that stop or suspend called on another thread is seen by a flow already running;
     * only start clears stopped and only resume clears suspended.
     */
    protected volatile boolean stopped = false;  //是否停止
    protected volatile boolean suspended = false;  //是否暂停

    /**
     * 构造函数
     *
     * @param entityType 实体类型
     * @param id         id
     */
    public AbstractDownloadTask(int entityType, long id) {
        super(entityType, id, 0, 0);
    }


    /**
     * 真实执行
     *
     * @return code mean status
     */
    private int runTask() {
        // Time spent in checkReady goes into the trace on both the failure and the success branch.
        long startTs = System.currentTimeMillis();
        if (!checkReady()) {
            transferContext.getTraceInfo().checkReadyCost = System.currentTimeMillis() - startTs;
            setResultCode(11001);
            notifyFailed(11001);
            FileLogUtil.logInfo("AbstractDownloadTask::startImpl => task quit [task id: %d] ERROR_UPLOAD_BLOCK_FAIL", transferContext.getTaskId());
            return 11001;
        }
        transferContext.getTraceInfo().checkReadyCost = System.currentTimeMillis() - startTs;

        //download file
        if (!stopped && !suspended && downloadFile()) { //check length
            if (checkFileLength()) {
                if (finishDownload()) {
                    // Reached only after the cache file was moved to its destination, so a failed
                    // cache removal still yields 11004 although the target file exists.
                    if (removeCache()) {
                        setResultCode(0);
                        setState(7);
                        FileLogUtil.logWarn("AbstractDownloadTask::startImpl => task finished: %d", transferContext.getTaskId());
                        return 0;
                    } else {
                        setResultCode(11004);
                        notifyFailed(11004);
                        FileLogUtil.logInfo("AbstractDownloadTask::startImpl => task quit [task id: %d] ERROR_UPLOAD_BLOCK_FAIL", transferContext.getTaskId());
                        return 11004;
                    }
                } else {
                    setResultCode(11003);
                    notifyFailed(11003);
                    // Cleans up after a failed move; its result is ignored because 11003 is
                    // already reported.
                    removeCache();
                    FileLogUtil.logInfo("AbstractDownloadTask::startImpl => task quit [task id: %d] ERROR_UPLOAD_BLOCK_FAIL", transferContext.getTaskId());
                    return 11003;
                }
            } else {
                // A length mismatch caused by halting mid-transfer counts as a stop or suspend,
                // not an error; stopped is checked first, so if both flags are set the state is 5.
                if (stopped) {
                    setResultCode(0);
                    setState(5);
                    FileLogUtil.logWarn("AbstractDownloadTask::startImpl => stop task quit [task id: %d]", transferContext.getTaskId());
                    return 0;
                }
                if (suspended) {
                    setResultCode(0);
                    setState(4);
                    FileLogUtil.logWarn("AbstractDownloadTask::startImpl => suspend task quit [task id: %d]", transferContext.getTaskId());
                    return 0;
                }
                // A genuine length mismatch deletes the cache so the next attempt does not reuse
                // the partial file.
                setResultCode(11005);
                notifyFailed(11005);
                removeCache();
                FileLogUtil.logInfo("AbstractDownloadTask::startImpl => task quit [task id: %d] ERROR_UPLOAD_BLOCK_FAIL", transferContext.getTaskId());
                return 11005;
            }
        } else {
            if (stopped) {
                setResultCode(0);
                setState(5);
                FileLogUtil.logWarn("AbstractDownloadTask::startImpl => stop task quit [task id: %d]", transferContext.getTaskId());
                return 0;
            }
            if (suspended) {
                setResultCode(0);
                setState(4);
                FileLogUtil.logWarn("AbstractDownloadTask::startImpl => suspend task quit [task id: %d]", transferContext.getTaskId());
                return 0;
            }
            // Unlike the length and move failures, a failed download here does not call
            // removeCache.
            setResultCode(11002);
            notifyFailed(11002);
            FileLogUtil.logInfo("AbstractDownloadTask::startImpl => task quit [task id: %d] ERROR_UPLOAD_BLOCK_FAIL", transferContext.getTaskId()); //下载失败
            return 11002;
        }
    }

    /**
     * @return code if prepare successful, return runTask, if prepare fail return errorCode
     */
    private int prepareAndRun() {
        FileLogUtil.logDebug("AbstractDownloadTask::startImpl => task start: %d", transferContext.getTaskId());
        // Reset on every start and resume, so the trace start time reflects the latest attempt.
        transferContext.getTraceInfo().startTime = System.currentTimeMillis();

        //prepare download 下载准备阶段
        if (prepare()) {
            return runTask();  //真实下载 runTask()。
        } else {
            FileLogUtil.logInfo("AbstractDownloadTask::startImpl => prepare fail task quit: %d", transferContext.getTaskId());
            // Returns the inherited errorCode as it stands and calls no notifyFailed, leaving
            // failure reporting for this case to whatever prepare did.
            return errorCode;   //准备出现错误，表明下载流程准备失败
        }
    }


    @Override
    public int resume() {
        // Does not clear stopped, so a task stopped earlier and then resumed halts again at the
        // first flag check.
        suspended = false;  //恢复
        setState(2);
        return prepareAndRun();
    }

    @Override
    public int start() {
        stopped = false;  //重新开始
        setState(1);
        return prepareAndRun();
    }

    /**
     * 是否停止或者暂停
     *
     * @return true or false
     */
    protected boolean isStoppedOrSuspended() {
        return stopped || suspended;
    }

    @Override
    public int suspend() {
        // Returns at once; a running transfer notices the flag only where subclass code polls
        // isStoppedOrSuspended.
        suspended = true;
        return 0;
    }

    @Override
    public int stop() {   //结束
        stopped = true;
        return 0;
    }
}
