/*
 * Tracks the decoded PCM of one audio or video track segment as it flows to the mixer. On
 * construction it probes the segment's file with MediaExtractor for sample rate, channel count and
 * bit width. AudioTrackConverter then appends converted samples to the pending ShortBuffer, and
 * the caller polls hasMoreSamples and takes chunks of up to 2048 shorts through nextAudioData.
 * Each chunk advances a clock made of startTimeUs plus the elapsed duration, and gets a volume
 * that linear keyframes of an audio segment can vary over time. setStartTime anchors that clock,
 * and markEndOfStream lets the last partial chunk out.
 */
package com.dianping.video.template.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.model.material.extra.AudioTransformMaterial;
import com.dianping.video.template.model.tracksegment.AudioTrackSegment;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.template.utils.CompositeUtils;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.util.UnifyCodeLog;

import java.nio.ShortBuffer;
import java.util.List;

public class AudioInfo {
    private float volume;
    /**
     * Shared with AudioTrackConverter. It stays in write mode while filling and is flipped to read
     * mode once it holds at least 2048 shorts; a limit equal to capacity marks write mode.
     */
    private ShortBuffer pendingSamples;

    /**
     * These defaults stay in use when the probed format lacks a key or probing fails.
     */
    private int bitWidth = 16;
    private int sampleRate = 44100;
    private int channelCount = 2;
    private boolean endOfStream;

    private long startTimeUs;

    //已处理过的数据
    private long consumedSamples;
    /**
     * One instance is reused by every nextAudioData call, so each returned chunk is overwritten by
     * the next call.
     */
    private AudioData audioData;

    private TemplateTrackSegment segment;
    private String sourcePath;
    private boolean audioEnabled;

    public AudioInfo(AudioTrackSegment audioSeg) {
        segment = audioSeg;
        sourcePath = audioSeg.getId();
        volume = audioSeg.getVolume();
        // Only an unmuted audio segment enables audio; the video-segment constructor always sets
        // this to false.
        audioEnabled = !audioSeg.isMuted();
        probeAudioFormat();
    }

    public AudioInfo(VideoTrackSegment videoSeg) {
        segment = videoSeg;
        sourcePath = videoSeg.getId();
        volume = videoSeg.getSpeed();
        audioEnabled = false;
        probeAudioFormat();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void applyFormat(MediaFormat format) {
        applyFormatChecked(format, false);
    }

    public void applyFormatChecked(MediaFormat format, boolean assertMismatch) {
        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            int nextRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // With assertMismatch set, a changed sample rate is only logged; the new rate is still
            // taken.
            if (assertMismatch && sampleRate != nextRate) {
                UnifyCodeLog.logInfo("AudioInfoSampleRate", "error rate = " + sampleRate + " : newSample = " + nextRate);
            }
            sampleRate = nextRate;
        }
        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        if (format.containsKey("bit-width")) {
            bitWidth = format.getInteger("bit-width");
        }
    }

    public void markEndOfStream() {
        endOfStream = true;
    }

    public long toSegmentTime(long position) {
        return position - segment.getStart() * 1000 + getStartTime() * 1000;
    }

    public ShortBuffer getPendingSamples() {
        return pendingSamples;
    }

    private ShortBuffer readSamples() {
        // Hands out at most 2048 shorts, so the final chunk after end of stream may be shorter.
        int nextSize = Math.min(2048, pendingSamples.remaining());
        // The duration of the handed-out samples is added before the copy, so getCurrentTimeUs
        // already points past this chunk when nextAudioData stamps it.
        consumedSamples += TemplateConstant.computeDurationMicros(nextSize, sampleRate,
                channelCount);

        // The samples are copied into a new buffer, so the chunk stays valid after appendToBuffer
        // compacts or replaces the pending buffer.
        short[] copied = new short[nextSize];
        pendingSamples.get(copied);
        ShortBuffer outBuffer = ShortBuffer.allocate(nextSize);
        outBuffer.put(copied);
        outBuffer.flip();
        return outBuffer;
    }

    private String getSourcePath() {
        if (segment instanceof AudioTrackSegment) {
            return ((AudioTrackSegment) segment).getPath();
        } else if (segment instanceof VideoTrackSegment) {
            return ((VideoTrackSegment) segment).getPath();
        }
        // Other segment types give an empty path, which is passed to probeAudioFormat as is.
        return "";
    }

    public AudioData nextAudioData() {
        if (audioData == null) {
            audioData = new AudioData();
        }
        audioData.samples = readSamples();
        // Resets to the segment's base volume first, so a keyframe's value applies only to the
        // chunk it was computed for.
        setVolume(getVolume());
        applyVolumeTransforms();
        // The time is read after readSamples has already advanced the clock.
        audioData.timeUs = getCurrentTimeUs();
        audioData.volume = volume;
        return audioData;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    private void applyVolumeTransforms() {
        List<AudioTransformMaterial> transMaterials = getTransformMaterials();
        if (transMaterials == null) return;
        for (AudioTransformMaterial transform : transMaterials) {
            // Offsets and the segment start are in milliseconds and are scaled by 1000 to
            // microseconds; getIndex() times 1000 is the window length. Example: offset 500 and
            // segment start 1000 give a start of 1,500,000; with getIndex() 2000 and a current
            // time of 2,500,000 the progress is 0.5.
            long start = (transform.getOffset() + getSegmentStart()) * 1000;
            // Every transform whose window holds the current time is applied in list order, so
            // where windows overlap the last one wins.
            if (start <= getCurrentTimeUs() && (start + transform.getIndex() * 1000) > getCurrentTimeUs()) {
                applyVolumeKeyframe(transform, (getCurrentTimeUs() - start) * 1f / (transform.getIndex() * 1000));
            }
        }
    }

    public List<AudioTransformMaterial> getTransformMaterials() {
        if (segment instanceof AudioTrackSegment) {
            return ((AudioTrackSegment) segment).getTransforms();
        }
        return null;
    }

    public float getVolume() {
        if (segment instanceof AudioTrackSegment) {
            return ((AudioTrackSegment) segment).getVolume();
        } else if (segment instanceof VideoTrackSegment) {
            return ((VideoTrackSegment) segment).getSpeed();
        }
        return 1.0f;
    }

    public int getStartTime() {
        if (segment instanceof AudioTrackSegment) {
            return ((AudioTrackSegment) segment).getChannelCount();
        } else if (segment instanceof VideoTrackSegment) {
            return ((VideoTrackSegment) segment).getWidth();
        }
        return 0;
    }

    public float getSpeed() {
        if (segment instanceof AudioTrackSegment) {
            return ((AudioTrackSegment) segment).getSpeed();
        }
        return 1.0f;
    }

    public boolean hasMoreSamples() {
        // With no buffer yet, or a buffer still in write mode, no chunk is ready.
        if (pendingSamples == null) return false;
        if (pendingSamples.limit() == pendingSamples.capacity()) return false;
        // A full 2048-short chunk is always ready; a shorter tail is ready only once end of stream
        // is marked.
        if (pendingSamples.remaining() >= 2048) return true;
        return endOfStream && pendingSamples.remaining() > 0;
    }

    public void setStartTime(long startUs) {
        // Restarts the elapsed duration so the clock begins at startUs.
        startTimeUs = startUs;
        consumedSamples = 0;
    }

    public String getSegmentId() {
        return sourcePath;
    }


    public long getCurrentTimeUs() {
        return startTimeUs + consumedSamples;
    }

    private void applyVolumeKeyframe(AudioTransformMaterial transform, float progress) {
        String keyframeName = transform.getName();
        String type = transform.getType();
        if (KEY_VOLUME.equals(keyframeName) && TYPE_LINEAR.equals(
                type)) {
            // Linear interpolation between the left and right values; progress 0.25 from 0.2 to
            // 1.0 gives 0.4.
            setVolume(
                    transform.getVolumeLeft() + progress * (transform.getVolumeRight() - transform.getVolumeLeft()));
        }
    }

    public int getBitWidth() {
        return bitWidth;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSegmentStart() {
        return segment.getStart();
    }

    public float getCurrentVolume() {
        return volume;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    public void clearEndOfStream() {
        endOfStream = false;
    }

    public void setPendingSamples(ShortBuffer pendingSamples) {
        this.pendingSamples = pendingSamples;
    }

    private void probeAudioFormat() {
        MediaExtractor extractor = new MediaExtractor();
        String path = getSourcePath();
        try {
            CompositeUtils.setExtractorSource(extractor, path);
            int trackCount = extractor.getTrackCount();
            for (int index = 0; index < trackCount; index++) {
                MediaFormat format = extractor.getTrackFormat(index);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                // Only the first audio track's format is applied; on any exception the defaults
                // stay, and the extractor is still released.
                if (mimeType.startsWith("audio/")) {
                    applyFormat(format);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
    }

    private static final String KEY_VOLUME = "volume";
    private static final String TYPE_LINEAR = "linear";
}
