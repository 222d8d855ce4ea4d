/*
 * Drives one template render. The constructor prepares the shared render context, and setCover and
 * setProgressListener store options. createTemplateVideo checks access to the materials and the
 * destination, builds a TemplateCompositeProcessor, forwards its progress, and maps any thrown
 * failure to a TaskState with a negative code. The processor sits in a field only while process()
 * runs, which is what lets cancel() reach it. createTemplateVideoCover renders a cover with
 * TemplateFrameCreator; if that fails it falls back to the first video segment's material, copied
 * as is when it reports audio and otherwise taken as its first frame written as JPEG.
 */
package com.dianping.video.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.monitor.TaskState;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.material.core.VideoMaterial;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.template.process.TemplateCompositeProcessor;
import com.dianping.video.template.process.TemplateFrameCreator;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.util.VideoUtils;
import com.meituan.android.privacy.interfaces.Privacy;

import java.io.File;
import java.io.InputStream;

public class TemplateVideoFactory {
    private TemplateCompositeProcessor compositeProcessor;
    private TemplateModel templateModel;

    private Bitmap cover;
    private String coverPath;

    private ITemplateVideoProgressListener progressListener;

    public TemplateVideoFactory(Context context, TemplateModel model) {
        // Must run before createTemplateVideo or createTemplateVideoCover, since both read
        // TemplateRenderUtils.appContext.
        TemplateRenderUtils.init(context);
        templateModel = model;
    }

    public void cancel() {
        // The field is read into a local once because createTemplateVideo sets it to null when
        // process() returns; outside a render it is null, so cancel() does nothing.
        TemplateCompositeProcessor processor = compositeProcessor;
        if (processor != null) {
            processor.cancel();
        }
    }

    /**
     * Both values go to the processor as its watermark in createTemplateVideo, so they must be set
     * before that call; returns this so calls can be chained.
     */
    public TemplateVideoFactory setCover(Bitmap cover, String coverPath) {
        this.cover = cover;
        this.coverPath = coverPath;
        return this;
    }

    public TemplateVideoFactory setProgressListener(ITemplateVideoProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /**
     * 创建TemplateVideo
     */
    public TaskState createTemplateVideo(String materialsSourceFolder, String destFilePath) {
        // Both the material check and the write check must pass; otherwise nothing is built and
        // PERMISSION_CHECK_FAILED is returned.
        if (TemplateConstant.areMaterialsAccessible(TemplateRenderUtils.appContext, templateModel, destFilePath)
                && VideoUtils.canWritePath(TemplateRenderUtils.appContext, materialsSourceFolder, destFilePath)) {

            TemplateRenderUtils.setPrivacyToken(destFilePath);
            compositeProcessor = new TemplateCompositeProcessor(materialsSourceFolder, templateModel);
            compositeProcessor.setWatermark(cover, coverPath);
            compositeProcessor.setProgressCallback(new TemplateCompositeProcessor.ProgressCallback() {
                @Override
                public void onProgress(double v) {
                    // The field is read at each callback, so a listener set or cleared during
                    // rendering applies to later progress reports.
                    if (progressListener != null) {
                        progressListener.onProgress(v);
                    }
                }
            });

            TaskState state;
            try {
                state = compositeProcessor.process();
            } catch (Exception exp) {
                String msg = CommonUtil.stackTraceToString(exp);
                UnifyCodeLog.logError("TemplateVideoFactory-20002", "createTemplateVideo error :" + msg);
                state = new TaskState(-20002, msg);
            } catch (Throwable exp) {
                String msg = CommonUtil.stackTraceToString(exp);
                UnifyCodeLog.logError("TemplateVideoFactory-20004", "createTemplateVideo error :" + msg);
                state = new TaskState(-20004, msg);
            }

            // Cleared after both success and failure, so a later cancel() cannot reach a finished
            // processor.
            compositeProcessor = null;
            return state;
        }
        return TaskState.PERMISSION_CHECK_FAILED;
    }

    /**
     * 生成合成视频封面
     *
     * @param outputFilePath 封面图输出路径
     */
    public boolean createTemplateVideoCover(String outputFilePath, String sourceFolder) {
        boolean success;
        final TemplateFrameCreator creator = new TemplateFrameCreator(templateModel);
        try {
            success = creator.createCover(outputFilePath, sourceFolder);
        } catch (Exception e) {
            e.printStackTrace();
            CodeLogProxy.getInstance().logInfo(TemplateVideoFactory.class, "createTemplateVideoCover error", CommonUtil.stackTraceToString(e));
            success = false;
        } catch (Throwable e) {
            CodeLogProxy.getInstance().logVerbose(TemplateVideoFactory.class, "createTemplateVideoCover error : " + CommonUtil.stackTraceToString(e));
            success = false;
        }

        if (!success) { // 合成视频的封面生成失败，直接读取视频第一帧
            // The fallback uses only the first video segment.
            VideoMaterial video = templateModel.getVideoSegments().get(0).getMaterial();
            // A material that reports audio is copied whole to outputFilePath: a content URI is
            // streamed through the privacy content resolver keyed by sourceFolder, and any other
            // path is copied as a file.
            if (video.hasAudio()) {
                if (URLUtil.isContentUrl(video.getPath())) {
                    try {
                        InputStream inputStream = Privacy.createContentResolver(TemplateRenderUtils.appContext, sourceFolder).openInputStream(Uri.parse(video.getPath()));
                        success = FileUtil.writeStreamToFile(inputStream, outputFilePath);
                    } catch (Exception e) {
                        success = false;
                        CodeLogProxy.getInstance().logVerbose(TemplateVideoFactory.class, "createTemplateVideoCover copyFile error : " + CommonUtil.stackTraceToString(e));
                    }
                } else {
                    success = FileUtil.copyFile(video.getPath(), outputFilePath);
                }
            } else {
                // Otherwise the frame at time 0 is compressed to JPEG at quality 70 and written
                // out as bytes.
                Bitmap bitmap = VideoUtils.extractFrameAt(TemplateRenderUtils.appContext, video.getPath(), 0);
                java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                byte[] bytes = stream.toByteArray();
                success = FileUtil.writeBytesToFile(new File(outputFilePath), bytes);
            }
        }
        // False only if both the template render and the fallback failed.
        return success;
    }

    /**
     * Receives each value the processor reports, passed through unchanged.
     */
    public interface ITemplateVideoProgressListener {
        void onProgress(double progress);
    }
}
