package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;
import com.meituan.mtwebkit.internal.task.TaskException;

import java.util.LinkedList;

/**
 * One update check of the engine package: asks the delivery service (Diva) which version it has
 * for this architecture; if it has one, fetches it (the loader checks it and keeps it, or keeps the
 * copy this device has of that version) and tells the engine it is there; then drops the other
 * architecture's package. Each step's outcome goes in the check's log. The result is whether a
 * package is on the device after the check.
 */
public class CheckUpdateTask extends StreamTask<Boolean> {
    @Depend
    private DivaVersionInfoTask divaVersionInfoTask;
    @Depend
    private DDDDownloadMTWebViewTask downloadTask;
    @Depend
    private DownloadCompleteBroadCast downloadCompleteBroadCast;
    @Depend
    private DeleteOtherAarchPackageTask deleteOtherAarchPackageTask;
    private final LinkedList<TaskResultLogInfo> resultLogInfos = new LinkedList<>();

    @Override
    protected Boolean execute() throws Throwable {
        Integer remoteVersion = step(divaVersionInfoTask);
        String path = null;
        if (remoteVersion != null) {
            path = step(downloadTask);
            if (path != null) {
                step(downloadCompleteBroadCast);
            }
        }
        step(deleteOtherAarchPackageTask);
        return path != null;
    }

    private <T> T step(StreamTask<T> task) throws TaskException {
        long start = System.currentTimeMillis();
        String name = task.getClass().getSimpleName();
        try {
            T result = task.getResult();
            resultLogInfos.add(new TaskResultLogInfo(name, true, String.valueOf(result), System.currentTimeMillis() - start));
            return result;
        } catch (TaskException e) {
            resultLogInfos.add(new TaskResultLogInfo(name, false, String.valueOf(e.getCause()), System.currentTimeMillis() - start));
            throw e;
        }
    }

    /**
     * The log of this check's steps, in the order they ran.
     */
    public LinkedList<TaskResultLogInfo> getResultLogInfos() {
        return resultLogInfos;
    }
}
