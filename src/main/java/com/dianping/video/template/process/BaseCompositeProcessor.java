/*
 * Shared base for composite processors: it holds the output path, an optional progress callback
 * and a cancel flag that subclasses poll while process() runs.
 */
package com.dianping.video.template.process;

import com.dianping.video.monitor.TaskState;

import java.io.File;

public abstract class BaseCompositeProcessor {
    protected String outputPath;
    protected ProgressCallback progressCallback;
    /**
     * Volatile so that a cancel() from another thread is seen by the processing loop.
     */
    protected volatile boolean cancelled;

    public interface ProgressCallback {
        void onProgress(double progress);
    }

    protected void deleteOutput() {
        new File(outputPath).delete();
    }

    public void cancel() {
        cancelled = true;
    }

    public abstract TaskState process();

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }
}
