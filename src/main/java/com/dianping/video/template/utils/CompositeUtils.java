/*
 * Decides whether a template can skip full composition, and lists the features that force
 * composition. isInvalidVideoTemplate and isInvalidAudioTemplate return false only when the
 * template is one plain segment whose media file already matches what the template asks for. They
 * read the template model, then open the referenced files through MediaExtractor and MediaUtils
 * using TemplateRenderUtils.appContext. setExtractorSource is shared with other utilities so that
 * content URIs and plain paths open the same way. getFeatureLabels runs the same file-size and
 * file-duration probes to build a readable summary of what made the template need composition.
 */
package com.dianping.video.template.utils;

import android.media.MediaExtractor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.material.core.VideoMaterial;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.videofilter.transcoder.utils.MediaExtractorUtils;

public class CompositeUtils {

    /**
     * 视频是否存在异常的条件。
     */
    public static boolean isInvalidVideoTemplate(TemplateModel model) {
        // False only when all hold: no texture effects, effects or stickers, exactly one video
        // segment, no LUTs and no key frames on it, file size matching the canvas, duration mode
        // 0, and file duration within 1 of the segment duration. The get(0) calls are reached only
        // after the size()==1 check has passed, because && short-circuits; the file probes run
        // last, so cheap model checks can end the evaluation first.
        return !(
                model.getTextureEffectSegments().size() <= 0 &&
                        model.getEffectSegments().size() <= 0 &&
                        model.getStickerSegments().size() <= 0 &&
                        model.getVideoSegments().size() == 1 &&
                        (model.getVideoSegments().get(0).getLuts() == null || model.getVideoSegments().get(0).getLuts().size() <= 0) &&
                        model.getVideoSegments().get(0).getKeyFrames().size() <= 0 &&
                        !isSizeMismatch(model.getVideoSegments().get(0).getPath(), model.getCanvasWidth(), model.getCanvasHeight()) &&
                        model.getVideoSegments().get(0).getMaterial().getDurationMode() == 0 &&
                        !isDurationMismatch(model.getVideoSegments().get(0).getPath(), model.getVideoSegments().get(0).getDuration())
        );
    }

    /**
     * 音频是否存在异常的条件。
     */
    public static boolean isInvalidAudioTemplate(TemplateModel model) {
        // The first clause is true unless there are no overlays, at most one video segment and
        // exactly one audio segment. Because || short-circuits, the get(0) calls after it are
        // reached only when exactly one audio segment exists. After that, a file without an audio
        // track, a volume other than 1, or a duration mismatch each make the result true.
        return (!(model.getAudioOverlaySegments().size() <= 0
                && model.getAudioSegments().size() <= 1
                && model.getVideoSegments().size() <= 1
                && model.getAudioSegments().size() == 1)
                || isVideoTrackMissing(model.getAudioSegments().get(0).getPath())
                || isAudioSpeedChanged(model)
                || isDurationMismatch(model.getAudioSegments().get(0).getPath(),
                model.getAudioSegments().get(0).getChannelCount() + model.getAudioSegments().get(0).getDuration())
        );
    }

    /**
     * 音频是否存在不一致的情况。
     */
    private static boolean isAudioSpeedChanged(TemplateModel model) {
        // True when the first audio segment's volume is anything but exactly 1.0; Float.compare
        // uses no tolerance, so 0.999F counts as changed.
        return Float.compare(model.getAudioSegments().get(0).getVolume(), 1F) != 0;
    }



    /**
     * 视频内是否有音频轨道
     *
     * @param videoPath 文件路径
     */
    private static boolean isVideoTrackMissing(String videoPath) {
        // An empty path counts as having no audio track, and the file is never opened.
        if (TextUtils.isEmpty(videoPath)) {
            return true;
        }
        MediaExtractor mediaExtractor = null;
        boolean result = true;
        try {
            mediaExtractor = new MediaExtractor();
            setExtractorSource(mediaExtractor, videoPath);
            // Returns false as soon as the file has an audio track at any index of 0 or more; a
            // negative index keeps the initial true.
            if (MediaExtractorUtils.getFirstVideoAndAudioTrack(mediaExtractor).audioTrackIndex >= 0) {
                result = false;
            }
        } catch (Exception e) {
            CodeLogProxy.getInstance().logVerbose(CompositeUtils.class, CommonUtil.stackTraceToString(e));
            // A file that cannot be opened or probed is reported as not missing its track. The
            // finally block still releases the extractor.
            result = false;
        } finally {
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
        return result;
    }

    /**
     * 视频或者音频文件使用的时长和素材时长是否一致
     *
     * @param videoPath   文件路径
     * @param useDuration 使用的时长
     */
    private static boolean isDurationMismatch(String videoPath, int useDuration) {
        long duration = MediaUtils.getMediaDuration(TemplateRenderUtils.appContext, videoPath);
        // Allows a difference of 1 either way. For example, 5000 against 5001 matches, but 5000
        // against 5002 is a mismatch.
        return Math.abs(useDuration - duration) > 1;
    }

    /**
     * 视频的编码尺寸和画布尺寸是否一致
     *
     * @param videoPath    视频文件路径
     * @param canvasWidth  画布宽度
     * @param canvasHeight 画布高度
     */
    private static boolean isSizeMismatch(String videoPath, int canvasWidth, int canvasHeight) {
        int[] sizes = MediaUtils.getVideoSize(TemplateRenderUtils.appContext, videoPath);
        int degree = MediaUtils.getVideoRotation(TemplateRenderUtils.appContext, videoPath);
        boolean isSizeMismatch = sizes[0] != canvasWidth || sizes[1] != canvasHeight;
        // For files rotated 90 or 270 degrees, the stored width is compared with the canvas
        // height. For example, a 1080x1920 file rotated 90 matches a 1920x1080 canvas.
        if (degree == 90 || degree == 270) {
            isSizeMismatch = sizes[0] != canvasHeight || sizes[1] != canvasWidth;
        }
        return isSizeMismatch;
    }

    /**
     * @description 为Extractor设置source
     */
    public static void setExtractorSource(MediaExtractor mediaExtractor, String inputVideoPath) throws Exception {
        // An empty path returns without setting a source, so the extractor stays unopened and
        // later calls on it fail inside the caller's try block.
        if (TextUtils.isEmpty(inputVideoPath)) {
            return;
        }
        if (URLUtil.isContentUrl(inputVideoPath)) {
            mediaExtractor.setDataSource(TemplateRenderUtils.appContext, Uri.parse(inputVideoPath), null);
        } else {
            mediaExtractor.setDataSource(inputVideoPath);
        }
    }

    public static String getFeatureLabels(TemplateModel model) {
        // Labels are appended with no separator. For example, stickers plus a LUT give "贴纸LUT",
        // and a template with no such feature returns the empty string.
        String labels = "";
        if (model.getTextureEffectSegments().size() > 0) {
            labels += "特效";
        }
        if (model.getEffectSegments().size() > 0) {
            labels += "动态滤镜";
        }
        if (model.getStickerSegments().size() > 0) {
            labels += "贴纸";
        }
        // Unlike isInvalidVideoTemplate, this checks that a video segment exists before calling
        // get(0), and it does not look at key frames.
        if (model.getVideoSegments().size() > 0) {
            if (model.getVideoSegments().get(0).getLuts() != null && model.getVideoSegments().get(0).getLuts().size() > 0) {
                labels += "LUT";
            }
            if (isSizeMismatch(model.getVideoSegments().get(0).getPath(), model.getCanvasWidth(), model.getCanvasHeight())) {
                labels += "尺寸";
            }
            // Both a non-zero duration mode and a file-duration mismatch give the same single 时长
            // label.
            if (model.getVideoSegments().get(0).getMaterial().getDurationMode() != 0 || isDurationMismatch(model.getVideoSegments().get(0).getPath(), model.getVideoSegments().get(0).getDuration())) {
                labels += "时长";
            }
            if (model.getVideoSegments().size() > 1) {
                labels += "多素材";
            }
        }
        return labels;
    }
}
