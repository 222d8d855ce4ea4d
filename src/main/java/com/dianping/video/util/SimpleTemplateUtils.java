/*
 * Builds TemplateModel objects for the video editor: a single clipped video with its own
 * soundtrack, a concatenation of several clips, an extra audio track over an existing model, and
 * extra materials attached to chosen video segments. Each builder creates tracks, fills them with
 * material-backed segments and adds them to the model, then sets the canvas size and the default
 * duration. addAudioTrack reads the model's duration, so call it after the duration is set.
 * addExtraMaterials indexes the model's video segments, so call it after those segments exist. The
 * last two public methods only fix arguments of the general builders.
 */
package com.dianping.video.util;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.video.model.MediaDataInfo;
import com.dianping.video.model.RelateExtraMaterialInfo;
import com.dianping.video.template.model.TemplateExtraMaterial;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.TemplateTrack;
import com.dianping.video.template.model.material.core.AudioMaterial;
import com.dianping.video.template.model.material.core.VideoMaterial;
import com.dianping.video.template.model.tracksegment.AudioTrackSegment;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;

import java.util.ArrayList;
import java.util.List;

public class SimpleTemplateUtils {
    /**
     * video editor: add audio track
     *
     * @param audioPath     audio resource
     */
    public static void addAudioTrack(TemplateModel templateModel, String audioPath) {
        // A null or empty path leaves the model unchanged, with no track added.
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        TemplateTrack trackAudio = new TemplateTrack("audio", "audio");
        AudioMaterial materialAudio = new AudioMaterial(audioPath);
        materialAudio.setPath(audioPath);
        // The audio material and its segment both span 0 to the model's current duration at full
        // volume, so the new track is laid over the whole timeline from its start.
        materialAudio.setAudioFormat(0, templateModel.getDuration());
        AudioTrackSegment segmentAudio = new AudioTrackSegment(materialAudio.getName(), materialAudio);
        segmentAudio.setTimeRange(0, templateModel.getDuration());
        segmentAudio.setVolume(1.0f);
        trackAudio.addSegment(segmentAudio);
        templateModel.addTrack(trackAudio);
    }

    /**
     * video editor: create video template
     *
     * @param videoPath        video resource
     * @param cropVideoStart   crop video start
     * @param videoDuration    crop video duration, negative: use source video duration
     * @param videoShortEdgeSz if the shorter side of a video is larger, it will be changed to what you set
     */
    public static TemplateModel createVideoTemplate(Context context, String videoPath, int cropVideoStart, int videoDuration, int videoShortEdgeSz) {
        TemplateModel templateModel = new TemplateModel();
        // Width, height and duration come from the file's metadata read here. They set the canvas
        // size and, when videoDuration is negative, the clip length.
        MediaUtils.MediaMetaInfo m = MediaUtils.getMediaMetaInfo(context, videoPath);
        int videoDurationTmp = videoDuration < 0 ? m.getDuration() : videoDuration;
        // A negative start is clamped to 0. The start is used only as the offset into the source,
        // while both segments are placed at timeline position 0.
        int cropVideoStartTmp = Math.max(0, cropVideoStart);

        int widthTmp = m.getWidth();
        int heightTmp = m.getHeight();

        templateModel.setDefaultDuration(videoDurationTmp);
        int maxEdge = Math.max(widthTmp, heightTmp);
        int minEdge = Math.min(widthTmp, heightTmp);
        // Scaling only shrinks. The shorter edge becomes videoShortEdgeSz, and the longer edge
        // keeps the aspect ratio, truncated by integer division and lowered to an even number. For
        // 1920x1080 with 720, longEdge is 1920*720/1080 = 1280, so the canvas is 1280x720, and a
        // portrait 1080x1920 gives 720x1280. For 1002x600 with 300, 501 is lowered to 500, giving
        // 500x300.
        if(minEdge>videoShortEdgeSz){
            int multiple = videoShortEdgeSz;
            int longEdge = maxEdge * multiple / minEdge;
            if (longEdge % 2 != 0) {
                longEdge--;
            }
            widthTmp = widthTmp>=heightTmp?longEdge:multiple;
            // The height is chosen by comparing against the width just assigned. For a square
            // source both values equal videoShortEdgeSz.
            heightTmp = widthTmp==longEdge?multiple:longEdge;
        }
        templateModel.setCanvasSize(widthTmp, heightTmp);

        TemplateTrack trackVideo = new TemplateTrack("video", "video");
        TemplateTrack trackAudio = new TemplateTrack("audio", "audio");

        VideoMaterial materialVideo = new VideoMaterial(videoPath);
        materialVideo.setSource(videoPath, false);
        materialVideo.setSize(cropVideoStartTmp, videoDurationTmp);
        VideoTrackSegment segmentVideo = new VideoTrackSegment(materialVideo.getName(), materialVideo);
        segmentVideo.setTimeRange(0, videoDurationTmp);
        trackVideo.addSegment(segmentVideo);
        templateModel.addTrack(trackVideo);

        // The soundtrack comes from the same file with the same start offset and length, so audio
        // stays aligned with the video segment.
        AudioMaterial materialAudio = new AudioMaterial(videoPath);
        materialAudio.setPath(videoPath);
        materialAudio.setAudioFormat(cropVideoStartTmp, videoDurationTmp);
        AudioTrackSegment segmentAudio = new AudioTrackSegment(materialAudio.getName(), materialAudio);
        segmentAudio.setTimeRange(0, videoDurationTmp);
        segmentAudio.setVolume(1.0f);
        trackAudio.addSegment(segmentAudio);
        templateModel.addTrack(trackAudio);

        return templateModel;
    }

    /**
     * video editor: build a concatenated video template
     */
    public static TemplateModel buildVideoTemplate(List<MediaDataInfo> mediaDataInfos, int resW, int resH) {
        TemplateModel templateModel = new TemplateModel();
        TemplateTrack trackVideo = new TemplateTrack("video", "video");
        List<VideoTrackSegment> segments = createVideoSegments(mediaDataInfos);
        int trackVideoDuration = 0;
        // Segments keep the list order, so clips play back to back as given, and the accumulated
        // total becomes the default duration.
        for (VideoTrackSegment segment : segments) {
            trackVideo.addSegment(segment);
            trackVideoDuration += segment.getHeight() - segment.getStart();
        }
        templateModel.setCanvasSize(resW, resH);
        templateModel.addTrack(trackVideo);
        templateModel.setDefaultDuration(trackVideoDuration);

        return templateModel;
    }

    private static List<VideoTrackSegment> createVideoSegments(List<MediaDataInfo> mediaDataInfos) {
        List<VideoTrackSegment> segments = new ArrayList<>();

        // Null entries and entries without a path are skipped, but they still use up an index, so
        // i can jump between kept segments.
        for (int i = 0; i < mediaDataInfos.size(); i++) {
            MediaDataInfo mediaDataInfo = mediaDataInfos.get(i);
            if (mediaDataInfo == null || TextUtils.isEmpty(mediaDataInfo.path)) {
                continue;
            }
            // Appending the list index keeps names distinct when the same path appears more than
            // once. The segment name appends the index again to the material's name.
            VideoMaterial materialVideo = new VideoMaterial(mediaDataInfo.path + i);
            materialVideo.setSource(mediaDataInfo.path, mediaDataInfo.sourceFlag);
            materialVideo.setSize(mediaDataInfo.startTime, mediaDataInfo.endTime);
            VideoTrackSegment segmentVideo = new VideoTrackSegment(materialVideo.getName() + i, materialVideo);
            // The material's setSize and the segment's time range both receive the entry's own
            // start and end times.
            segmentVideo.setTimeRange(mediaDataInfo.startTime, mediaDataInfo.endTime);
            segments.add(segmentVideo);
        }

        return segments;
    }

    /**
     * video editor: add extra materials to template
     */
    public static void addExtraMaterials(TemplateModel templateModel, List<RelateExtraMaterialInfo> relateExtraMaterialInfos) {
        if (relateExtraMaterialInfos == null || relateExtraMaterialInfos.size() == 0) {
            return;
        }
        List<VideoTrackSegment> mediaSegmentList = templateModel.getVideoSegments();
        for (RelateExtraMaterialInfo info : relateExtraMaterialInfos) {
            // segmentIndex indexes the model's video segments, so an index outside that list makes
            // List.get throw. Extras are appended in their listed order, and several infos may
            // target the same segment.
            VideoTrackSegment videoTrackSegment = mediaSegmentList.get(info.segmentIndex);
            for (TemplateExtraMaterial data : info.extraMaterials) {
                videoTrackSegment.addExtra(data);
            }
        }
    }

    /**
     * video editor: create video template of the whole video, scaled without changing the aspect ratio of the video
     *
     * @param path          video path
     * @param shortEdgeSize if the shorter side of a video is larger, it will be changed to what you set
     */
    public static TemplateModel createScaledVideoTemplate(Context mContext, String path, int shortEdgeSize) {
        // Start 0 and duration -1 take the whole source video, with its duration read from
        // metadata.
        return createVideoTemplate(mContext, path, 0, -1, shortEdgeSize);
    }

    /**
     * video editor: build a concatenated video template with the default resolution 720x1280
     */
    public static TemplateModel buildDefaultResolutionTemplate(List<MediaDataInfo> mediaDataInfos) {
        return buildVideoTemplate(mediaDataInfos, 720, 1280);
    }
}
