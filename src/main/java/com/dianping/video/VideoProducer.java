/*
 * Runs one video composition job synchronously. process checks read access to the materials, music
 * and destination, prepares the output, picks an async or generic processor from the model's
 * config, and runs it. Progress is relayed to an optional listener, failures become TaskState
 * codes, and cancel reaches whichever processor is running.
 */
package com.dianping.video;

import android.content.Context;

import com.dianping.video.model.CompositeVideoModel;
import com.dianping.video.monitor.TaskState;
import com.dianping.video.template.process.AsyncCompositeProcessor;
import com.dianping.video.template.process.BaseCompositeProcessor;
import com.dianping.video.template.process.GenericCompositeProcessor;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.util.VideoUtils;

public class VideoProducer {
    private CompositeVideoModel model;

    /**
     * Set only while process runs and cleared afterwards; volatile so cancel on another thread
     * sees the current one, while cancel before or after process does nothing.
     */
    private volatile BaseCompositeProcessor processor;

    private IProcessVideoProgressListener progressListener;

    public interface IProcessVideoProgressListener {
        void onProgress(double progress);
    }

    public void cancel() {
        BaseCompositeProcessor current = processor;
        if (current != null) {
            current.cancel();
        }
    }

    public VideoProducer(Context context, CompositeVideoModel model) {
        // Must happen before process, which reads TemplateRenderUtils.appContext for its access
        // checks.
        TemplateRenderUtils.init(context);
        this.model = model;
    }

    /**
     * 合成视频任务, 同步返回结果
     */
    public TaskState process(String desPath) {
        if (!TemplateConstant.areMaterialsAccessible(TemplateRenderUtils.appContext, model.templateModel, desPath)
                || !VideoUtils.canReadPath(TemplateRenderUtils.appContext, model.musicPath, desPath)) {
            return TaskState.PERMISSION_CHECK_FAILED;
        }

        TemplateRenderUtils.prepareOutput(desPath);

        TaskState taskState = null;
        if (model.videoConfigInfo.async) {
            processor = new AsyncCompositeProcessor(model);
        } else {
            processor = new GenericCompositeProcessor(model);
        }

        // The listener field is read on each callback, so setProgressListener only needs to be
        // called before process.
        processor.setProgressCallback(new BaseCompositeProcessor.ProgressCallback() {
            @Override
            public void onProgress(double pst) {
                if (progressListener != null) {
                    progressListener.onProgress(pst);
                }
            }
        });
        try {
            taskState = processor.process();
        } catch (OutOfMemoryError e) {
            String error = CommonUtil.stackTraceToString(e);
            UnifyCodeLog.logError("VideoProducerOOM-20036", "process error :" + error);
            taskState = new TaskState(-20036, error);
        } catch (Exception e) {
            String error = CommonUtil.stackTraceToString(e);
            UnifyCodeLog.logError("VideoProducer-20002", "process error :" + error);
            taskState = new TaskState(-20002, error);
        } catch (Throwable e) {
            String error = CommonUtil.stackTraceToString(e);
            UnifyCodeLog.logError("VideoProducer-20004", "process error :" + error);
            taskState = new TaskState(-20004, error);
        }
        processor = null;
        return taskState;
    }

    public VideoProducer setProgressListener(IProcessVideoProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }
}
