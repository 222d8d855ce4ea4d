/*
 * Static entry points that turn a directory of images plus a music file into a video. Each builds
 * a TemplateModel from the images and wraps it with the music path in a CompositeVideoModel. It
 * then sizes the video config to the template canvas, enables audio with volume, and runs a
 * VideoProducer synchronously. The VideoProducer's TaskState is returned.
 */
package com.dianping.video;

import android.content.Context;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.model.CompositeVideoModel;
import com.dianping.video.model.VideoConfigInfo;
import com.dianping.video.monitor.TaskState;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.util.SimpleTemplateUtils;

public class PeacockVideoUtils {
    /**
     * 图片视频合成方法
     *
     * @param context    application 使用applicationContext即可
     * @param imgPath    输入图片目录
     * @param musicPath  音乐输入路径
     * @param outputPath 合成视频输出路径
     */
    public static TaskState composeTemplateVideo(Context context,
                                                 String imgPath,
                                                 int duration,
                                                 int width,
                                                 String musicPath,
                                                 String outputPath) {
        // The template is built from the image directory, the caller's duration and width, and the
        // constant 10000 passed through unchanged.
        TemplateModel templateModel = SimpleTemplateUtils.createVideoTemplate(context, imgPath, duration, width, 10000);
        CompositeVideoModel compositeVideoModel = new CompositeVideoModel();
        compositeVideoModel.templateModel = templateModel;
        compositeVideoModel.musicPath = musicPath;

        // VideoConfigInfo takes the canvas height first, then the width.
        VideoConfigInfo videoConfigInfo = new VideoConfigInfo(compositeVideoModel.templateModel.getCanvasHeight(), compositeVideoModel.templateModel.getCanvasWidth());
        videoConfigInfo.enabled = true;
        // async true makes VideoProducer.process use AsyncCompositeProcessor instead of
        // GenericCompositeProcessor; the call here still blocks until process returns.
        videoConfigInfo.async = true;
        // Only this variant turns templateEnabled on.
        videoConfigInfo.templateEnabled = true;

        compositeVideoModel.videoConfigInfo = videoConfigInfo;

        // The AudioConfigInfo already held by the model is edited in place, so the model must
        // arrive with one; no new object is created.
        AudioConfigInfo audioConfigInfo = compositeVideoModel.audioConfigInfo;
        audioConfigInfo.enabled = true;
        audioConfigInfo.volumeEnabled = true;

        VideoProducer producer = new VideoProducer(context,
                compositeVideoModel
        );
        // Returns TaskState.PERMISSION_CHECK_FAILED without rendering if the materials, the music
        // path or the output path fail VideoProducer's access checks.
        return producer.process(outputPath);
    }

    /**
     * 图片视频合成方法
     *
     * @param context    application 使用applicationContext即可
     * @param imgPath    输入图片目录
     * @param musicPath  音乐输入路径
     * @param videoScale 视频缩放比例
     * @param outputPath 合成视频输出路径
     */
    public static TaskState composeVideo(Context context,
                                         String imgPath,
                                         String musicPath,
                                         int videoScale,
                                         String outputPath) {
        // Here the template comes from the images and videoScale alone; no duration or width is
        // passed.
        TemplateModel templateModel = SimpleTemplateUtils.createScaledVideoTemplate(context, imgPath, videoScale);
        CompositeVideoModel compositeVideoModel = new CompositeVideoModel();
        compositeVideoModel.templateModel = templateModel;
        compositeVideoModel.musicPath = musicPath;

        VideoConfigInfo videoConfigInfo = new VideoConfigInfo(compositeVideoModel.templateModel.getCanvasHeight(), compositeVideoModel.templateModel.getCanvasWidth());

        // templateEnabled is left at VideoConfigInfo's default, unlike composeTemplateVideo.
        videoConfigInfo.enabled = true;
        videoConfigInfo.async = true;

        compositeVideoModel.videoConfigInfo = videoConfigInfo;

        AudioConfigInfo audioConfigInfo = compositeVideoModel.audioConfigInfo;
        audioConfigInfo.enabled = true;
        audioConfigInfo.volumeEnabled = true;

        VideoProducer producer = new VideoProducer(context,
                compositeVideoModel
        );
        return producer.process(outputPath);
    }
}
