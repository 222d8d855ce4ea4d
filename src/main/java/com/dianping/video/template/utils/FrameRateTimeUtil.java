/*
 * Works out presentation times in microseconds. At 30 fps, frames sit on a fixed grid of 0, 33333
 * and 66666 inside each 100000-microsecond block, so three frames always fill exactly one block.
 * Other frame rates step by 1_000_000 / frameRate. alignToFrameRate, nextFrameTime and
 * advanceFramesUntil move along this grid. findFrameTime maps a timeline time to the previous sync
 * sample of the covering video file, using MediaExtractor through
 * CompositeUtils.setExtractorSource.
 */
package com.dianping.video.template.utils;

import android.media.MediaExtractor;

import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.util.VideoUtils;

import java.util.List;

public class FrameRateTimeUtil {

    public static final int FRAME_RATE_25 = 25;
    public static final int FRAME_RATE_30 = 30;
    public static final int FRAME_RATE_60 = 60;
    public static final int FRAME_DURATION_30FPS = 33333;
    /**
     * The last entry, 100000, stands for the first frame of the next block, so rounding up from
     * above 66666 lands there.
     */
    private static final int[] FRAME_OFFSETS_30FPS = {
            0,
            FRAME_DURATION_30FPS,
            FRAME_DURATION_30FPS * 2,
            100000
    };

    /**
     * Negative times clamp to 0, and frame rates other than 30 pass through unchanged.
     */
    public static long alignToFrameRate(long timeMicros, int frameRate) {
        if (timeMicros < 0) {
            return 0;
        }
        if (frameRate != FRAME_RATE_30) {
            return timeMicros;
        }
        // 30fps 时每 100000 微秒内按 0/33333/66666 对齐, 向上取到下一个帧位置
        long remainder = timeMicros % 100000L;
        long groupTime = timeMicros - remainder;
        // Divides the remainder into 33333-microsecond steps and rounds up. For example, 150000
        // gives remainder 50000 and index 1+1=2, so the result is 166666. 170000 gives index 3, so
        // the result is 200000. Exact multiples such as 133333 stay put. The largest remainder,
        // 99999, gives index 3, so the index never leaves the table.
        int offsetIndex = (int) (remainder / FRAME_DURATION_30FPS) + (remainder % FRAME_DURATION_30FPS != 0 ? 1 : 0);
        return groupTime + FRAME_OFFSETS_30FPS[offsetIndex];
    }

    public static long nextFrameTime(long timeMicros, int frameRate) {
        if (frameRate != FRAME_RATE_30) {
            return timeMicros + TemplateConstant.MICROS_PER_SECOND / frameRate;
        }
        long remainder = timeMicros % 100000L;
        // From the third frame of a block (offset 66666), the next frame is the start of the next
        // block rather than 99999. For example, 166666 goes to 200000, while 133333 goes to
        // 166666. Non-30 rates add a plain step, such as 40000 at 25 fps.
        return remainder == FRAME_OFFSETS_30FPS[2]
                ? timeMicros - remainder + FRAME_OFFSETS_30FPS[3]
                : timeMicros + FRAME_DURATION_30FPS;
    }

    /**
     * Only the first non-image segment whose half-open range [start, start + duration) holds the
     * target is probed. When no segment covers the target, it is returned as given.
     */
    public static long findFrameTime(List<VideoTrackSegment> videoTrackSegments, long targetTimeMicrosec) {
        for (VideoTrackSegment videoTrackSegment : videoTrackSegments) {
            if (!videoTrackSegment.isImage() && videoTrackSegment.getStart() <= targetTimeMicrosec
                    && videoTrackSegment.getStart() + videoTrackSegment.getDuration() > targetTimeMicrosec) {
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    CompositeUtils.setExtractorSource(mediaExtractor, videoTrackSegment.getPath());
                    int trackIndex = VideoUtils.findTrackByMime(mediaExtractor, "video/");
                    mediaExtractor.selectTrack(trackIndex);
                    // Converts the target to a position inside the file by removing the segment
                    // start and adding the segment's getWidth value.
                    targetTimeMicrosec = targetTimeMicrosec - videoTrackSegment.getStart() + videoTrackSegment.getWidth();
                    mediaExtractor.seekTo(targetTimeMicrosec * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    long playTimeMicrosResult = mediaExtractor.getSampleTime() / 1000;
                    // Maps the sample time back to the timeline by removing the getWidth value,
                    // clamping at 0 so the result is never earlier than the segment start, and
                    // adding the start back.
                    return Math.max(playTimeMicrosResult - videoTrackSegment.getWidth(), 0) + videoTrackSegment.getStart();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    try {
                        mediaExtractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return targetTimeMicrosec;
    }

    /**
     * Walks the frame grid and returns the last frame whose successor is not earlier than the
     * target. If the first step already reaches the target, timeMicros comes back unchanged. For
     * example, at 30 fps, going from 0 toward 100000 returns 66666.
     */
    public static long advanceFramesUntil(long timeMicros, long targetTimeMicros, int frameRate) {
        long currentTimeMicros = timeMicros;
        long nextTimeMicros = nextFrameTime(currentTimeMicros, frameRate);
        while (nextTimeMicros < targetTimeMicros) {
            currentTimeMicros = nextTimeMicros;
            nextTimeMicros = nextFrameTime(currentTimeMicros, frameRate);
        }
        return currentTimeMicros;
    }

    /**
     * Subtracts one plain frame step, such as 33333 at 30 fps, without snapping to the 30 fps
     * block grid.
     */
    public static long previousFrameTime(long timeMicros, int frameRate) {
        return timeMicros - TemplateConstant.MICROS_PER_SECOND / frameRate;
    }
}
