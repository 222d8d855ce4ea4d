/*
 * Runs an upload task as one sequence: record the start time, call prepare, then upload, and turn
 * each outcome into result and error codes. The work is delegated to the ISingleUpload methods
 * that a subclass implements. start and resume differ only in the state they set first.
 */
package com.sankuai.xm.file.transfer.upload;

import com.sankuai.xm.file.transfer.AbstractTask;
import com.sankuai.xm.file.util.FileLogUtil;

public abstract class AbstractCommonUploadTask extends AbstractTask implements ISingleUpload {

    private int execute() {
        FileLogUtil.logDebug("AbstractCommonUploadTask::startImpl => task start: %d", context.getTaskId());
        context.getStatistics().startTime = System.currentTimeMillis();
        // startTime is set before prepare, so checksum time and any other preparation count toward
        // the task's total time.
        if (!prepare()) {
            FileLogUtil.logInfo("AbstractCommonUploadTask::startImpl => prepare fail task quit: %d", context.getTaskId());
            // Returns whatever resultCode prepare left behind, so prepare is expected to set it on
            // each failing path.
            return resultCode;
        }
        //开始上传
        long fileStart = System.currentTimeMillis();
        if (!upload()) {
            context.getStatistics().uploadDuration = System.currentTimeMillis() - fileStart;
            setErrorCode(11009);
            setResultCode(11015);
            FileLogUtil.logInfo("AbstractCommonUploadTask::startImpl => task quit" +
                    " [task id: %d] ERROR_UPLOAD_BLOCK_FAIL", context.getTaskId());
            return 11015;
        }
        setErrorCode(0);
        setState(7);
        FileLogUtil.logWarn("AbstractCommonUploadTask::startImpl => task finished [task id: %d]", context.getTaskId());

        return 0;
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public int resume() {
        setState(2);
        // Reruns prepare and upload from the beginning, so a resumed task sends the file again
        // from its first byte.
        return execute();
    }

    @Override
    public int start() {
        setState(1);
        return execute();
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public AbstractCommonUploadTask(int fileType, long businessType, int priority, int deleteFlag) {
        super(fileType, businessType, priority, deleteFlag);
    }
}
