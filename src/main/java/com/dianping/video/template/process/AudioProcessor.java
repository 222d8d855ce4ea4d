/*
 * Produces a timeline of mixed 16-bit audio buffers from two lists of timed segments, primary and
 * secondary. Each nextAudioData call first works out which segments cover the current
 * presentationTimeUs. It starts a decoder, AudioInfo and converter for each newly covered segment
 * and tears them down for segments left behind. It then drives each decoder until its info holds
 * samples or ends, and mixes one chunk per track or emits silence, advancing the clock by the
 * output's length. Decoders report back through the listener methods, which route data by segment
 * id.
 */
package com.dianping.video.template.process;

import android.media.MediaFormat;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.template.audio.AudioInfo;
import com.dianping.video.template.audio.AudioTrackConverter;
import com.dianping.video.template.audio.NewAudioMixer;
import com.dianping.video.template.decoder.AudioDecoder;
import com.dianping.video.template.decoder.BaseAudioDecoder;
import com.dianping.video.template.model.tracksegment.AudioTrackSegment;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.FlavorCompat;
import com.dianping.video.util.VideoUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioProcessor implements BaseAudioDecoder.IAudioDecoderListener {
    /**
     * Both lists must be non-null at construction and are pruned in place by filterSegments, so
     * the caller's lists change too.
     */
    private List<AudioTrackSegment> primarySegments, secondarySegments;
    private List<AudioData> mixInputs;
    /**
     * All four maps are keyed by segment id, and presence in decoders marks a segment active for
     * both lists, so ids must be unique across primary and secondary.
     */
    private HashMap<String, BaseAudioDecoder> decoders;
    private HashMap<String, AudioTrackConverter> converters;
    private HashMap<String, AudioInfo> primaryInfos, secondaryInfos;
    /**
     * The clock in microseconds; it advances by the duration of every buffer returned, whether
     * mixed or silent.
     */
    private long presentationTimeUs;
    private AudioConfigInfo configInfo;

    /**
     * -1 means no override: each chunk keeps the volume it already carries.
     */
    private float primaryVolume = -1f;
    private float secondaryVolume = -1f;

    public AudioProcessor(List<AudioTrackSegment> primarySegments, List<AudioTrackSegment> secondarySegments) {
        this.primarySegments = primarySegments;
        this.secondarySegments = secondarySegments;
        decoders = new HashMap<>();
        converters = new HashMap<>();
        primaryInfos = new HashMap<>();
        secondaryInfos = new HashMap<>();
        mixInputs = new ArrayList<>();
        configInfo = new AudioConfigInfo();
        filterSegments();
    }

    /**
     * A flavor decoder is tried only when the config enables it; a null result falls back to the
     * default AudioDecoder.
     */
    private BaseAudioDecoder createDecoder(String path, String id) {
        if (configInfo.enableFlavorDecoder) {
            BaseAudioDecoder decoder = FlavorCompat.createAudioDecoder(path, id);
            if (decoder != null) {
                return decoder;
            }
        }
        return new AudioDecoder(path, id);
    }

    /**
     * The zeroed buffer is sized by getNextBufferSize, with 2048 as the fallback for a
     * non-positive result. After flip, remaining() equals that length, which sets how far the
     * clock moves. timeUs is read after the advance, so it marks the end of the buffer.
     */
    private AudioData createSilence() {
        AudioData data = new AudioData();
        int nextBufferSize = getNextBufferSize();
        if (nextBufferSize <= 0) {
            nextBufferSize = 2048;
        }
        short[] array = new short[nextBufferSize];

        ShortBuffer shortBuffer = ShortBuffer.allocate(array.length);
        ((Buffer) shortBuffer).clear();
        shortBuffer.put(array);
        ((Buffer) shortBuffer).flip();

        data.samples = shortBuffer;
        presentationTimeUs += TemplateConstant.computeDurationMicros(data.samples.remaining(), configInfo.sampleRate, configInfo.channelCount);
        data.timeUs = presentationTimeUs;
        data.volume = 0f;
        return data;
    }

    /**
     * When nothing is active, looks 2048 samples ahead for the first segment covering that future
     * time and shortens the silence to end 100 us past that segment's start, so the next call
     * activates it on time. Example: clock 1000000 and a segment starting at 1010 give 1010000 -
     * 1000000 + 100 = 10100 us, converted to samples using the config's rate and channels. Primary
     * segments are checked before secondary ones; otherwise, and whenever a track is active, the
     * result is 2048.
     */
    private int getNextBufferSize() {
        if (primaryInfos.size() == 0 && secondaryInfos.size() == 0) {
            int defaultSampleCount = 2048;
            long futurePresentationTimeUs = presentationTimeUs + TemplateConstant.computeDurationMicros(defaultSampleCount, configInfo.sampleRate, configInfo.channelCount);
            if (primarySegments != null) {
                for (AudioTrackSegment tempSegment : primarySegments) {
                    if (tempSegment.getStart() * 1000 <= futurePresentationTimeUs && (tempSegment.getStart() + tempSegment.getEnd()) * 1000 > futurePresentationTimeUs) {
                        long duration = tempSegment.getStart() * 1000 - presentationTimeUs + 100;
                        return TemplateConstant
                                .calculateSampleCount(duration, configInfo.sampleRate, configInfo.channelCount);
                    }
                }
            }
            if (secondarySegments != null) {
                for (AudioTrackSegment tempSegment : secondarySegments) {
                    if (tempSegment.getStart() * 1000 <= futurePresentationTimeUs && (tempSegment.getStart() + tempSegment.getEnd()) * 1000 > futurePresentationTimeUs) {
                        long duration = tempSegment.getStart() * 1000 - presentationTimeUs + 100;
                        return TemplateConstant
                                .calculateSampleCount(duration, configInfo.sampleRate, configInfo.channelCount);
                    }
                }
            }
            return defaultSampleCount;
        }
        return 2048;
    }

    private void filterSegments() {
        // Stepping i back after a removal re-checks the element that shifted into slot i, so
        // consecutive segments without audio are all removed.
        for (int i = 0; i < primarySegments.size(); i++) {
            if (!VideoUtils.hasAudioTrack(TemplateRenderUtils.appContext, primarySegments.get(i).getPath())) {
                primarySegments.remove(i);
                i--;
            }
        }
        for (int i = 0; i < secondarySegments.size(); i++) {
            if (!VideoUtils.hasAudioTrack(TemplateRenderUtils.appContext, secondarySegments.get(i).getPath())) {
                secondarySegments.remove(i);
                i--;
            }
        }
    }

    /**
     * Takes at most one chunk from each track that has samples, so a track with nothing ready this
     * round is left out of the mix.
     */
    private AudioData mixAudio() {
        AudioData data = new AudioData();
        mixInputs.clear();
        for (AudioInfo info : primaryInfos.values()) {
            if (info.hasMoreSamples()) {
                AudioData audioData = info.nextAudioData();
                if (primaryVolume != -1) {
                    audioData.volume = primaryVolume;
                }
                mixInputs.add(audioData);
            }
        }
        for (AudioInfo info : secondaryInfos.values()) {
            if (info.hasMoreSamples()) {
                AudioData audioData = info.nextAudioData();
                if (secondaryVolume != -1) {
                    audioData.volume = secondaryVolume;
                }
                mixInputs.add(audioData);
            }
        }
        // An empty mix, e.g. when every active track has run out, falls back to silence so the
        // clock still moves forward.
        if (mixInputs.isEmpty()) {
            return createSilence();
        }
        data.samples = NewAudioMixer.mix(mixInputs);
        presentationTimeUs += TemplateConstant.computeDurationMicros(data.samples.remaining(), configInfo.sampleRate, configInfo.channelCount);
        data.timeUs = presentationTimeUs;
        return data;
    }

    private void updateActiveSegments() {
        if (primarySegments != null) {
            for (AudioTrackSegment segment : primarySegments) {
                // A segment covers time t when start*1000 <= t < (start+end)*1000; with start 2000
                // and end 3000, that runs from 2000000 up to, but not including, 5000000.
                if (segment.getStart() * 1000 <= presentationTimeUs && (segment.getStart() + segment.getEnd()) * 1000 > presentationTimeUs) {
                    if (!decoders.containsKey(segment.getId())) {
                        AudioInfo info = new AudioInfo(segment);
                        // The new info's start time and the decoder's first seek both come from
                        // the current clock, so a segment entered midway begins at the matching
                        // offset inside its file.
                        info.setStartTime(presentationTimeUs);
                        primaryInfos.put(segment.getId(), info);

                        BaseAudioDecoder decoder = createDecoder(segment.getPath(), segment.getId());
                        decoder.setListener(this);
                        decoder.start();
                        decoder.seek(info.toSegmentTime(presentationTimeUs));
                        decoders.put(segment.getId(), decoder);

                        // The converter captures the current configInfo, so a later setConfigInfo
                        // does not reach segments that are already active.
                        AudioTrackConverter converter = new AudioTrackConverter(info, configInfo);
                        converters.put(segment.getId(), converter);
                    }
                } else {
                    // Teardown is keyed on the decoders map, so a segment is stopped once, on the
                    // first call after the clock leaves its window.
                    if (decoders.containsKey(segment.getId())) {
                        primaryInfos.remove(segment.getId());
                        converters.remove(segment.getId());

                        BaseAudioDecoder decoder = decoders.remove(segment.getId());
                        if (decoder != null) {
                            decoder.stop();
                        }
                    }
                }
            }
        }
        if (secondarySegments != null) {
            for (AudioTrackSegment segment : secondarySegments) {
                // Secondary segments go through the same activation and teardown, filling
                // secondaryInfos instead.
                if (segment.getStart() * 1000 <= presentationTimeUs && (segment.getStart() + segment.getEnd()) * 1000 > presentationTimeUs) {
                    if (!decoders.containsKey(segment.getId())) {
                        AudioInfo info = new AudioInfo(segment);
                        info.setStartTime(presentationTimeUs);
                        secondaryInfos.put(segment.getId(), info);

                        BaseAudioDecoder decoder = createDecoder(segment.getPath(), segment.getId());
                        decoder.setListener(this);
                        decoder.start();
                        decoder.seek(info.toSegmentTime(presentationTimeUs));
                        decoders.put(segment.getId(), decoder);

                        AudioTrackConverter converter = new AudioTrackConverter(info, configInfo);
                        converters.put(segment.getId(), converter);
                    }
                } else {
                    if (decoders.containsKey(segment.getId())) {
                        secondaryInfos.remove(segment.getId());
                        converters.remove(segment.getId());

                        BaseAudioDecoder decoder = decoders.remove(segment.getId());
                        if (decoder != null) {
                            decoder.stop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFormatChanged(String id, MediaFormat mediaFormat) {
        // Primary infos are looked up first; an id in neither map, e.g. from a segment already
        // torn down, is ignored.
        AudioInfo info = primaryInfos.get(id);
        if (info != null) {
            info.applyFormatChecked(mediaFormat, true);
        } else {
            info = secondaryInfos.get(id);
            if (info != null) {
                info.applyFormatChecked(mediaFormat, true);
            }
        }
    }

    @Override
    public void onFinished(String id) {
        // The converter is released here but stays in the map until the segment's teardown.
        AudioTrackConverter converter = converters.get(id);
        if (converter != null) {
            converter.release();
        }
        AudioInfo info = primaryInfos.get(id);
        if (info != null) {
            info.markEndOfStream();
        } else {
            info = secondaryInfos.get(id);
            if (info != null) {
                info.markEndOfStream();
            }
        }
    }

    @Override
    public void onFrameDecoded(String id, ByteBuffer byteBuffer, long presentationTimeUs) {
        // Frames for an id without a converter are dropped.
        AudioTrackConverter converter = converters.get(id);
        if (converter != null) {
            converter.convert(byteBuffer, presentationTimeUs);
        }
    }

    public AudioData nextAudioData() {
        updateActiveSegments();
        // With no active track, silence is returned without touching any decoder.
        if (primaryInfos.isEmpty() && secondaryInfos.isEmpty()) {
            return createSilence();
        }
        for (AudioInfo info : primaryInfos.values()) {
            BaseAudioDecoder decoder = decoders.get(info.getSegmentId());
            if (decoder == null) {
                continue;
            }
            // The loop ends only once a decoder callback has given the info samples or marked end
            // of stream.
            while (!info.hasMoreSamples() && !info.isEndOfStream()) {
                decoder.decodeNext();
            }
            // For a track with audio enabled that reached its end, the decoder is rewound and the
            // end flag cleared, so later calls decode it again.
            if (info.isAudioEnabled() && info.isEndOfStream()) {
                decoder.seek(info.getStartTime() * 1000);
                info.clearEndOfStream();
            }
        }
        for (AudioInfo info : secondaryInfos.values()) {
            BaseAudioDecoder decoder = decoders.get(info.getSegmentId());
            if (decoder == null) {
                continue;
            }
            while (!info.hasMoreSamples() && !info.isEndOfStream()) {
                decoder.decodeNext();
            }
            if (info.isAudioEnabled() && info.isEndOfStream()) {
                decoder.seek(info.getStartTime() * 1000);
                info.clearEndOfStream();
            }
        }
        return mixAudio();
    }

    /**
     * Stops every decoder and drops the per-segment infos and converters.
     */
    public void release() {
        for (BaseAudioDecoder decoder : decoders.values()) {
            decoder.stop();
        }
        primaryInfos.clear();
        secondaryInfos.clear();
        converters.clear();
    }

    /**
     * Moves the clock and refreshes the active set for the new time. It then repositions each
     * active decoder at its segment-relative offset and resets each info's start time and end
     * flag, so output resumes from timeUs.
     */
    public void seek(long timeUs) {
        this.presentationTimeUs = timeUs;
        updateActiveSegments();
        for (AudioInfo info : primaryInfos.values()) {
            BaseAudioDecoder decoder = decoders.get(info.getSegmentId());
            if (decoder != null) {
                decoder.seek(info.toSegmentTime(this.presentationTimeUs));
            }
            info.setStartTime(this.presentationTimeUs);
            info.clearEndOfStream();
        }
        for (AudioInfo info : secondaryInfos.values()) {
            BaseAudioDecoder decoder = decoders.get(info.getSegmentId());
            if (decoder != null) {
                decoder.seek(info.toSegmentTime(this.presentationTimeUs));
            }
            info.setStartTime(this.presentationTimeUs);
            info.clearEndOfStream();
        }
    }

    public long getPresentationTimeUs() {
        return presentationTimeUs;
    }

    public void setSecondaryVolume(float secondaryVolume) {
        this.secondaryVolume = secondaryVolume;
    }

    /**
     * Converters and the decoder choice read configInfo when a segment activates, so segments
     * already active keep the old settings; sample-duration math uses the new one at once.
     */
    public void setConfigInfo(AudioConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public void setPrimaryVolume(float primaryVolume) {
        this.primaryVolume = primaryVolume;
    }
}
