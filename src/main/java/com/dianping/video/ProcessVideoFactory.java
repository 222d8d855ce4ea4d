/*
 * Builds a video-editing job and runs it: the setters record every option on one shared
 * TranscodeVideoModel, and processVideo executes it. processVideo checks the context, privacy
 * token, read and write permissions and that the source exists, then reads rotation, bitrate and
 * duration metadata. When a separate audio input is set, it probes the source's audio format, may
 * add a silent AAC track, decodes the audio to a cached PCM file and prepares an AAC copy. It then
 * hands the model to MediaTranscoder, retries once for two known failure messages, deletes
 * temporary audio files and returns a TaskState. Progress from audio decoding and transcoding is
 * blended into a single listener value.
 */
package com.dianping.video;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.dianping.video.audio.AudioDecodeFactory;
import com.dianping.video.audio.AudioEngine;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.RenderFilterInfo;
import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.model.SectionFilterData;
import com.dianping.video.model.TranscodeFeedbackResult;
import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.monitor.TaskState;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.transcoder.MediaTranscoder;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;
import com.meituan.android.privacy.interfaces.Privacy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 视频编辑总入口
 */
public class ProcessVideoFactory
{
    /**
     * Internal result codes returned by transcodeVideo. processVideo uses them to choose a retry;
     * they are never returned to callers, who get a TaskState instead.
     */
    private static final int CODE_OK = 0;
    private static final int CODE_UNKNOWN_ERROR = 100;
    private static final int CODE_WRITE_SAMPLE_ERROR = 101;
    private static final int CODE_SAMPLE_RATE_UNSUPPORTED = 102;

    private static final String TAG = ProcessVideoFactory.class.getSimpleName();

    /**
     * Progress share of each phase when audio is processed, summing to 1: audio decoding fills 0
     * to 0.2 and transcoding fills 0.2 to 1.0.
     */
    private static final float TRANSCODE_PROGRESS_WEIGHT = 0.8f;
    private static final float AUDIO_PROGRESS_WEIGHT = 0.2f;
    /**
     * Single model that every setter writes into and that processVideo reads and updates
     * (rotation, bitrate, audio paths, retry flag) before passing it to MediaTranscoder.
     */
    private TranscodeVideoModel videoModel = new TranscodeVideoModel();
    private MediaTranscoder.OnTranscodeListener transcodeListener;
    private IProcessVideoProgressListener progressListener;

    /**
     * Held weakly so the factory does not keep the Context alive; if it has been collected by the
     * time processVideo runs, the job fails the permission check.
     */
    private WeakReference<Context> contextRef;
    
    /**
     * Passed to every permission, file-existence and content-resolver call; processVideo refuses
     * to run when it is empty.
     */
    private String privacyToken;

    public static final int TRANSCODE_MODE_AUTO = 0;

    public static final int TRANSCODE_MODE_SOFTWARE = 1;

    public static final int TRANSCODE_MODE_HARDWARE = 2;

    private static final boolean DEBUG = false;

    /**
     * Receives one overall value. When audio is processed it is 0.2 times the decoder's progress,
     * then 0.2 plus 0.8 times the transcoder's progress; otherwise it is the transcoder's progress
     * unchanged.
     */
    public interface IProcessVideoProgressListener
    {
        void onProgress(float progress);
    }

    /**
     * Leaves contextRef and privacyToken unset, so processVideo on an instance built this way
     * returns PERMISSION_CHECK_FAILED before doing any work.
     */
    @Deprecated
    public ProcessVideoFactory(String originVideoPath, String targetVideoPath)
    {
        videoModel.originVideoPath = originVideoPath;
        videoModel.targetVideoPath = targetVideoPath;
    }

    /**
     * The context and token set here are both required by processVideo, which stops at the
     * permission check when either is missing.
     */
    public ProcessVideoFactory(Context context, String originVideoPath, String targetVideoPath, String token)
    {
        videoModel.originVideoPath = originVideoPath;
        videoModel.targetVideoPath = targetVideoPath;
        this.contextRef = new WeakReference<>(context);
        this.privacyToken = token;
    }

    public ProcessVideoFactory setProgressListener(IProcessVideoProgressListener progressListener)
    {
        this.progressListener = progressListener;
        return this;
    }

    public ProcessVideoFactory setRotation(int rotation)
    {
        videoModel.rotation = rotation;
        return this;
    }

    /**
     * When left null, processVideo installs a group holding a single GPUImageExtTexFilter before
     * transcoding.
     */
    public ProcessVideoFactory setFilterGroup(GPUImageFilterGroup filterGroup)
    {
        videoModel.filterGroup = filterGroup;
        return this;
    }

    public ProcessVideoFactory setRenderStrategy(RenderStrategyModel renderStrategyModel)
    {
        videoModel.renderStrategy = renderStrategyModel;
        return this;
    }

    public ProcessVideoFactory setSectionFilters(ArrayList<SectionFilterData> filters)
    {
        videoModel.sectionFilters = filters;
        return this;
    }

    /**
     * Overwrites any strategy given earlier through setRenderStrategy, so the later of the two
     * calls wins.
     */
    public ProcessVideoFactory setRenderFilters(RenderStrategyModel renderStrategyModel, ArrayList<ArrayList<RenderFilterInfo>> filters)
    {
        videoModel.renderStrategy = renderStrategyModel;
        videoModel.renderFilters = filters;
        if(filters != null)
        {
            ArrayList<ArrayList<RenderFilterInfo>> temp = filters;
            int size = temp.size();
        }
        return this;
    }

    public ProcessVideoFactory setForceReencode(boolean forceReencode)
    {
        videoModel.forceReencode = forceReencode;
        return this;
    }


    /**
     * Enabling frame skipping turns off hardwareMode, and setHardwareMode or setSoftwareMode with
     * true turns frame skipping off again, so the last call decides. The flag also selects the
     * default format strategy in processVideo.
     */
    public ProcessVideoFactory setFrameSkipping(boolean isEnable)
    {
        videoModel.frameSkipping = isEnable;
        if(isEnable)
        {
            videoModel.hardwareMode = false;
        }
        return this;
    }


    /**
     * When endTime is positive, startTime is non-negative and the range is not empty,
     * addSilentAudioTrack sizes the silent track from this range rather than from the file's
     * duration metadata.
     */
    public ProcessVideoFactory setTimeRange(long startTs, long endTs)
    {
        videoModel.startTime = startTs;
        videoModel.endTime = endTs;
        return this;
    }


    /**
     * @param scaleX 宽度压缩
     * @param scaleY 高度压缩
     */
    public ProcessVideoFactory setScale(double scaleX, double scaleY)
    {

        videoModel.scaleX = scaleX;
        videoModel.scaleY = scaleY;
        return this;
    }

    /**
     * Also forces needTransform to true, as the hardware and software mode setters do.
     */
    public ProcessVideoFactory setCropRect(float left, float top, float right, float bottom)
    {
        videoModel.cropLeft = left;
        videoModel.cropTop = top;
        videoModel.cropRight = right;
        videoModel.cropBottom = bottom;
        videoModel.needTransform = true;
        return this;
    }

    public ProcessVideoFactory setOffset(float left, float top)
    {
        videoModel.offsetX = left;
        videoModel.offsetY = top;
        return this;
    }

    public ProcessVideoFactory setPriority(int priority)
    {
        this.videoModel.priority = priority;
        return this;
    }

    public ProcessVideoFactory setFastStart(boolean openFastStart)
    {
        videoModel.fastStart = openFastStart;
        return this;
    }

    /**
     * The only setter that turns on needProcessAudio, which makes processVideo run its whole audio
     * branch. The second argument is stored as audioMode, and a value of 2 makes processVideo skip
     * PCM decoding.
     */
    public ProcessVideoFactory setInputVideo(String videoAudioPath, int audioDuration)
    {
        videoModel.audioPath = videoAudioPath;
        videoModel.audioMode = audioDuration;
        videoModel.needProcessAudio = true;
        return this;
    }

    public ProcessVideoFactory setCachePath(String cachePath)
    {
        videoModel.cachePath = cachePath;
        return this;
    }

    public ProcessVideoFactory setWorkDir(String workDir)
    {
        videoModel.workDir = workDir;
        return this;
    }
    
    /**
     * hasMusic is only ever switched on here; passing null later clears musicPath but leaves
     * hasMusic as it was.
     */
    public ProcessVideoFactory setMusicPath(String musicPath)
    {
        videoModel.musicPath = musicPath;
        if (musicPath != null)
        {
            videoModel.hasMusic = true;
        }
        return this;
    }

    /**
     * The map is stored only when enabled; disabling keeps whatever map was stored before.
     */
    public ProcessVideoFactory setExtraInfo(boolean isOpen, HashMap<String, String> map)
    {
        videoModel.extraInfoEnabled = isOpen;
        if(isOpen)
        {
            videoModel.extraInfo = map;
        }
        return this;
    }

    public ProcessVideoFactory setTranscodeListener(MediaTranscoder.OnTranscodeListener listener)
    {
        transcodeListener = listener;
        return this;
    }

    public ProcessVideoFactory setOriginVideoPath(String originVideoPath)
    {
        this.videoModel.originVideoPath = originVideoPath;
        return this;
    }

    public ProcessVideoFactory setTargetVideoPath(String targetVideoPath)
    {
        videoModel.targetVideoPath = targetVideoPath;
        return this;
    }

    public ProcessVideoFactory setHardwareDisabled(boolean disableHardware)
    {
        videoModel.hardwareDisabled = disableHardware;
        return this;
    }

    /**
     * 时长限制
     *
     * @param durationLimit 最大时长
     */
    public ProcessVideoFactory setDurationLimit(long durationLimit)
    {
        // Zero or negative limits are ignored, leaving both the limit and hasDurationLimit
        // unchanged.
        if (durationLimit > 0)
        {
            this.videoModel.durationLimit = durationLimit;
            videoModel.hasDurationLimit = true;
        }
        return this;
    }

    public int getOutputWidth()
    {
        return videoModel.outputWidth;
    }

    public int getOutputHeight()
    {
        return videoModel.outputHeight;
    }

    /**
     * Enabling clears softwareMode and frameSkipping and sets needTransform; disabling clears only
     * hardwareMode and leaves the other flags alone.
     */
    public ProcessVideoFactory setHardwareMode(boolean enabled)
    {
        if(enabled)
        {
            videoModel.frameSkipping = false;
            videoModel.needTransform = true;
            videoModel.hardwareMode = true;
            videoModel.softwareMode = false;
        }
        else
        {
            videoModel.hardwareMode = false;
        }
        return this;
    }

    /**
     * Mirror of setHardwareMode: enabling clears hardwareMode and frameSkipping and sets
     * needTransform; disabling clears only softwareMode.
     */
    public ProcessVideoFactory setSoftwareMode(boolean enabled)
    {
        if(enabled)
        {
            videoModel.frameSkipping = false;
            videoModel.needTransform = true;
            videoModel.hardwareMode = false;
            videoModel.softwareMode = true;
        }
        else
        {
            videoModel.softwareMode = false;
        }
        return this;
    }

    /**
     * Runs one MediaTranscoder pass and turns its outcome into a code. A true return gives
     * CODE_OK. Two exception types are recognised by the start of their message, and any other
     * exception or a false return gives CODE_UNKNOWN_ERROR. Every exception is logged before it is
     * mapped.
     */
    private int transcodeVideo(TranscodeVideoModel videoModel, MediaTranscoder.OnTranscodeListener transcodeListener)
    {
        try
        {
            if (MediaTranscoder.getInstance().transcode(contextRef.get(), videoModel, privacyToken, transcodeListener))
            {
                return CODE_OK;
            }
        }
        catch (IllegalStateException e)
        {
            logException(e);
            // The message is checked for emptiness first, so a null message falls through to
            // CODE_UNKNOWN_ERROR instead of failing inside startsWith.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().startsWith("writeSampleData returned an error"))
            {
                return CODE_WRITE_SAMPLE_ERROR;
            }
        }
        catch (UnsupportedOperationException e)
        {
            logException(e);
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().startsWith("Audio sample rate conversion not supported yet"))
            {
                return CODE_SAMPLE_RATE_UNSUPPORTED;
            }
        }
        catch (Exception e)
        {
            logException(e);
        }
        return CODE_UNKNOWN_ERROR;
    }

    /**
     * Results of decodeAudioToPcm: ONE means the audio input file was not found, TWO means
     * decoding succeeded or a cached PCM was reused, and THREE means decoding failed.
     */
    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_TWO = 2;
    private static final int LEVEL_THREE = 3;

    // 向原视频中加入一段空白音轨
    private void addSilentAudioTrack(String duration)
    {
        // Runs only when the source has no audio track. A silent AAC file is produced when no
        // usable audio input exists or audioMode is 2; otherwise the existing audio input is kept.
        if(TextUtils.isEmpty(videoModel.audioPath) || !new File(videoModel.audioPath).exists() || videoModel.audioMode == 2)
        {
            // The time range takes precedence over the metadata duration. For example, startTime 0
            // and endTime 5000000 give the string "5000".
            if(videoModel.endTime > 0 && videoModel.startTime >= 0 && videoModel.endTime > videoModel.startTime)
            {
                duration = "" + ((videoModel.endTime - videoModel.startTime) / 1000);
            }

            // With the one-channel, 16-bit layout, a duration of 2000 gives 2000 * 44100 * 2 /
            // 1000 = 176400 bytes of silence to encode.
            long d = Long.parseLong(duration);
            //44100 * 2 byte(16bit) * 1声道
            long length = d * 44100L * 2L / 1000L;
            // Placed beside the target video and named by the current time, so repeated runs do
            // not reuse the same file.
            String emptyAudioFilePath = new File(videoModel.targetVideoPath).getParent() + File.separator + System.currentTimeMillis() + "aac.aac";
            boolean ret = AudioEngine.encodeEmptyAacFile(emptyAudioFilePath, length);
            if(ret)
            {
                // Routing the silent file through setInputVideo replaces audioPath and sets
                // audioMode to 1. processVideo's later decode step therefore treats it like any
                // other audio input, and deleteTempAudio removes it because isEmptyAudio is set.
                setInputVideo(emptyAudioFilePath, 1);
                videoModel.isEmptyAudio = true;
                logEditVideo("original video has no audio track, add empty audio track.");
            }
        }
    }

    /**
     * Deletes the audio input only when addSilentAudioTrack created it; an audio file supplied by
     * the caller is never touched. processVideo calls this in its finally block, so it runs on
     * every exit path after the checks.
     */
    private void deleteTempAudio()
    {
        if (!TextUtils.isEmpty(videoModel.audioPath) && videoModel.isEmptyAudio)
        {
            File file = new File(videoModel.audioPath);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Fills videoModel.pcmPath with 16-bit PCM of the whole audio input at the given sample rate
     * and channel count, reusing a cached file when one exists for that exact triple. Progress is
     * forwarded only when enableProgress is true, which lets the retry path decode again without
     * moving the progress bar backwards.
     */
    private int decodeAudioToPcm(final int audioSampleRate, final int channelCount, final boolean enableProgress, Context context)
    {
        //解码aac
        if (TextUtils.isEmpty(videoModel.pcmCacheDir))
        {
            // Without a configured cache directory, the PCM cache lives next to the audio input
            // file.
            videoModel.pcmCacheDir = new File(videoModel.audioPath).getParent();
        }

        PcmCacheManager pcmCacheManager = new PcmCacheManager(videoModel.pcmCacheDir);

        boolean hasPcmCache = pcmCacheManager.hasPcmCache(videoModel.audioPath, audioSampleRate, channelCount);
        logEditVideo("The pcm file has been cached? : " + hasPcmCache);
        boolean ret = true;
        if (!hasPcmCache)
        {
            // Checked only on a cache miss, so a cached PCM can still be used after the source
            // audio has been removed.
            if(!MediaUtils.isFileExist(videoModel.audioPath, context, privacyToken))
            {
                return LEVEL_ONE;
            }
            videoModel.pcmPath = pcmCacheManager.createPcmCachePath(videoModel.audioPath, audioSampleRate, channelCount);
            // The range 0 to Long.MAX_VALUE decodes the entire audio input, whatever time range
            // was set for the video.
            ret = new AudioDecodeFactory(videoModel.audioPath, videoModel.pcmPath)
                    .setTimeRange(0, Long.MAX_VALUE).setBitWidth(16).setSampleRate(audioSampleRate).setChannelCount(channelCount).setListener(new AudioDecodeFactory.IAudioDecodeListener()
            {
                @Override
                public void onError(String s)
                {

                }

                @Override
                public void onProgress(float progress)
                {
                    if (progressListener != null && enableProgress)
                    {
                        // Scales decoder progress into the first 20% of the overall value; for
                        // example, half decoded reports 0.1.
                        progressListener.onProgress(AUDIO_PROGRESS_WEIGHT * progress);
                    }
                }
            }).decode();
        }
        else
        {
            videoModel.pcmPath = pcmCacheManager.getPcmPath(videoModel.audioPath, audioSampleRate, channelCount);
        }
        logEditVideo("decode audio result = " + ret);
        // On a cache hit ret stays true, so reuse reports LEVEL_TWO exactly like a fresh
        // successful decode.
        return ret ? LEVEL_TWO : LEVEL_THREE;
    }
    
    /**
     * Runs the whole job synchronously on the calling thread and maps each failure point to its
     * own TaskState. The model is mutated along the way (rotation, bitrate, PCM and AAC paths,
     * isRetry), so running the same instance twice starts from the changed values.
     */
    public TaskState processVideo()
    {
        // Passing null resets the shared step timer; the finally block logs the elapsed time
        // against it.
        StepTime.logStepTime(null);//start
        videoModel.isRetry = false;
        CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "process", videoModel.toString());
        // Reached when the instance was built with the two-argument constructor.
        if (contextRef == null)
        {
            logEditVideo("context == null or privacyToken");
            return TaskState.PERMISSION_CHECK_FAILED;
        }

        Context context = contextRef.get();
        if (context == null || TextUtils.isEmpty(privacyToken))
        {
            logEditVideo("context == null or privacyToken");
            return TaskState.PERMISSION_CHECK_FAILED;
        }

        // Both permissions must pass. The log line records the token together with both results.
        boolean hasPermissionToRead = VideoUtils.canReadPath(context, videoModel.originVideoPath, privacyToken);
        boolean hasPermissionToWrite = VideoUtils.canWritePath(context, videoModel.targetVideoPath, privacyToken);

        if(!(hasPermissionToRead && hasPermissionToWrite))
        {
            logEditVideo("privacyToken=" + privacyToken + ", hasPermissionToRead = " + hasPermissionToRead + ", hasPermissionToWrite=" + hasPermissionToWrite);
            return TaskState.PERMISSION_CHECK_FAILED;
        }

        boolean isContentUrl = URLUtil.isContentUrl(videoModel.originVideoPath);
        // Content URIs skip the file-existence check because they are not plain paths. They are
        // opened through the privacy content resolver further down.
        boolean isExist = isContentUrl || MediaUtils.isFileExist(videoModel.originVideoPath, context, privacyToken);
        if (!isExist)
        {
            logEditVideo("originvideo file is not exist, originVideoPath=" + videoModel.originVideoPath);
            return TaskState.SOURCE_NOT_FOUND;
        }
        MediaMetadataRetriever retriever = null;
        try
        {
            // A strategy supplied through setFormatStrategy is kept; otherwise one is chosen from
            // the frame-skipping flag. Either way the audio branch below calls setKeepOriginAudio
            // on it.
            if(videoModel.formatStrategy == null)
            {
                videoModel.formatStrategy = VideoUtils.getTranscodeStrategy(videoModel.frameSkipping);
                logEditVideo("create format strategy");
                CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "process",
                        "videoModel.formatStrategy == null -> create format strategy");
            }

            retriever = new MediaMetadataRetriever();
            try
            {
                // Content URIs go through the Context overload, and plain paths through the string
                // overload.
                if(isContentUrl)
                {
                    retriever.setDataSource(context, Uri.parse(videoModel.originVideoPath));
                }
                else
                {
                    retriever.setDataSource(videoModel.originVideoPath);
                }
            }
            catch (IllegalArgumentException e)
            {
                // When setDataSource rejects the path or URI, the metadata retriever retries with
                // a raw file descriptor. The descriptor or stream is closed right after
                // setDataSource returns, and close errors are only logged. An exception from this
                // retry propagates to the outer catch.
                FileInputStream inputStream = null;
                ParcelFileDescriptor parcelFileDescriptor = null;
                try
                {
                    if(isContentUrl)
                    {
                        parcelFileDescriptor = Privacy.createContentResolver(context, privacyToken)
                                .openFileDescriptor(Uri.parse(videoModel.originVideoPath), "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        retriever.setDataSource(fileDescriptor);
                    }
                    else
                    {
                        inputStream = new FileInputStream(videoModel.originVideoPath);
                        // Set data source for MediaMetadataRetriever
                        retriever.setDataSource(inputStream.getFD());
                    }
                }
                finally
                {
                    if (parcelFileDescriptor != null)
                    {
                        try
                        {
                            parcelFileDescriptor.close();
                        }
                        catch (Exception e2)
                        {
                            logEditVideo("Can't close file descriptor when retriever msg with error:"
                                    + e2.getMessage());
                        }
                    }
                    if (inputStream != null)
                    {
                        try
                        {
                            inputStream.close();
                        }
                        catch (Exception e2)
                        {
                            logEditVideo("Can't close input stream when retriever msg with error:"
                                    + e2.getMessage());
                        }
                    }
                }
            }
            // Any of these values can be null when the container lacks the key, and they are all
            // logged before they are used.
            String originRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            logEditVideo("orgin video info: rotation: " + originRotation + " bitrate: " + bitrate + "  duration: " + duration);

            // Rotation and bitrate come from the file only when no rotation was set, that is,
            // while it is still negative. A rotation set by the caller therefore also keeps a
            // bitrate set by the caller. A missing rotation value makes parseInt throw, which ends
            // in the outer catch.
            if (videoModel.rotation < 0)
            {
                videoModel.rotation = Integer.parseInt(originRotation);
                if (!TextUtils.isEmpty(bitrate))
                {
                    videoModel.bitrate = Integer.parseInt(bitrate);
                }
            }
            // Setting the retriever to null after releasing it stops the finally block from
            // releasing it a second time. An exception thrown earlier leaves it non-null, so
            // finally still frees it.
            retriever.release();
            retriever = null;

            // Entered only after setInputVideo; otherwise the format strategy is told to keep the
            // source's own audio.
            if (videoModel.needProcessAudio)
            {
                logEditVideo("need process audio");

                // Defaults used when the source has no audio track, or when its format omits a
                // key.
                int audioSampleRate = 44100;
                int channelCount = 1;

                MediaExtractor mediaExtractor = new MediaExtractor();
                // 读取音轨失败时按有音轨处理
                boolean hasAudioTrack = true;
                ParcelFileDescriptor extractorFileDescriptor = null;
                try
                {
                    if(isContentUrl)
                    {
                        extractorFileDescriptor = Privacy.createContentResolver(context, privacyToken)
                                .openFileDescriptor(Uri.parse(videoModel.originVideoPath), "r");
                        FileDescriptor fileDescriptor = extractorFileDescriptor.getFileDescriptor();
                        mediaExtractor.setDataSource(fileDescriptor);
                    }
                    else
                    {
                        mediaExtractor.setDataSource(videoModel.originVideoPath);
                    }
                    // Counts the tracks seen before the first audio track. The count equals the
                    // total track count only when no track is audio, which is how a missing audio
                    // track is detected.
                    int nonAudioTrackCount = 0;
                    for (int i = 0; i < mediaExtractor.getTrackCount(); i++)
                    {
                        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("audio/"))
                        {
                            Log.d(TAG, "originVideo audioInfo: index = " + i);

                            audioSampleRate = mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                                    mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : audioSampleRate;
                            channelCount = mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                                    mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channelCount;
                            Log.d(TAG, "originVideo audioInfo: sampleRate = " + audioSampleRate + " channelCount = " + channelCount);

                            break;
                        }
                        nonAudioTrackCount++;
                    }
                    int count = mediaExtractor.getTrackCount();
                    // For example, a file with one video track gives count 1 and
                    // nonAudioTrackCount 1, so a silent track is considered.
                    if(count == nonAudioTrackCount)
                    {
                        hasAudioTrack = false;
                        addSilentAudioTrack(duration);
                    }
                }
                catch (Exception e)
                {
                    // When probing throws, hasAudioTrack stays true, the sample-rate defaults stay
                    // in effect and no silent track is added.
                    e.printStackTrace();
                }
                finally
                {
                    mediaExtractor.release();
                    if (extractorFileDescriptor != null)
                    {
                        try
                        {
                            extractorFileDescriptor.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                logEditVideo("need process audio with samplerate: " + audioSampleRate + "  channelcount: " + channelCount + "  hassudiotrack:" + hasAudioTrack);

                // With audioMode 2 (which addSilentAudioTrack changes to 1 when it supplies a
                // silent file), no PCM decode or AAC encode happens here and there is nothing to
                // clean up afterwards.
                if (videoModel.audioMode != 2)
                {
                    int ret1 = decodeAudioToPcm(audioSampleRate, channelCount, true, context);
                    if(ret1 == LEVEL_ONE)
                    {
                        return TaskState.BGM_NOT_FOUND;
                    }
                    boolean encodeResultForAAC = false;
                    if (ret1 == LEVEL_TWO)
                    {
                        encodeResultForAAC = true;
                    }
                    // With no audio track in the source, the transcoder needs an AAC file. The
                    // audio input is used directly when its first audio track is already AAC
                    // ("audio/mp4a-latm"); otherwise the decoded PCM is re-encoded.
                    if (!hasAudioTrack)
                    {
                        MediaExtractor m = new MediaExtractor();
                        boolean isAAC = false;
                        try
                        {
                            m.setDataSource(videoModel.audioPath);
                            for (int i = 0, n = m.getTrackCount(); i < n; i++)
                            {
                                MediaFormat mediaFormat = m.getTrackFormat(i);
                                String mime = mediaFormat.getString("mime");
                                if (mime.startsWith("audio/"))
                                {
                                    // If the audio input cannot be read, isAAC stays false and the
                                    // re-encode branch is taken.
                                    isAAC = mime.equals("audio/mp4a-latm");
                                    break;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            CodeLogProxy.getInstance().error(ProcessVideoFactory.class, CommonUtil.stackTraceToString(e));
                        }
                        finally
                        {
                            m.release();
                        }
                        logEditVideo("origin video has no audio track and isaac?:" + isAAC);
                        if(isAAC)
                        {
                            videoModel.aacPath = videoModel.audioPath;
                        }
                        else
                        {
                            // The re-encode result replaces the decode result, so
                            // encodeResultForAAC reflects this step. The file gets a time-based
                            // name and is removed after transcoding.
                            videoModel.aacPath = new File(videoModel.audioPath).getParent() + File.separator + System.currentTimeMillis() + "aac.aac";
                            boolean ret2 = AudioEngine.encodeAacFromPcm(videoModel.pcmPath, videoModel.aacPath);
                            encodeResultForAAC = ret2;
                            logEditVideo("encode pcm to aac result = " + ret2);
                            CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "process", "encode pcm to aac result = " + encodeResultForAAC);
                        }
                    }
                    // 音频转码失败则返回失败
                    if (!encodeResultForAAC)
                    {
                        // Returning here skips transcoding, but the finally block still deletes
                        // any silent audio file that was created.
                        CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "process", "AudioDecodeFactory decode audio failed");
                        return TaskState.BGM_PROCESS_FAILED;
                    }
                }
                // Audio comes from the prepared PCM or AAC, so the source's own audio track is not
                // carried over.
                videoModel.formatStrategy.setKeepOriginAudio(false);
            }
            else
            {
                videoModel.formatStrategy.setKeepOriginAudio(true);
            }
            // The default group holds only the external-texture filter, so frames pass through
            // without other effects.
            if (videoModel.filterGroup == null)
            {
                videoModel.filterGroup = new GPUImageFilterGroup();
                videoModel.filterGroup.addFilter(new GPUImageExtTexFilter());
                logEditVideo("gpuImageFilterGroup == null then create gpuImageFilterGroup");
            }

            try
            {
                // Created empty ahead of time so the transcoder has an existing output file. Any
                // I/O exception here also maps to TRANSCODE_FAILED.
                if (!new File(videoModel.targetVideoPath).exists())
                {
                    if (!new File(videoModel.targetVideoPath).createNewFile())
                    {
                        CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "process", "create targetVideoPath failed");
                        logEditVideo("create targetVideoPath failed");
                        //视频输出路径创建失败
                        return TaskState.TRANSCODE_FAILED;
                    }
                    logEditVideo("try to create target video file");
                }
                logEditVideo("target video file is exists");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return TaskState.TRANSCODE_FAILED;
            }
            //是否成功转码 true or false
            boolean result = false;
            // When hardware is disabled no transcoding runs at all, result stays false and the job
            // returns TRANSCODE_FAILED.
            if (!videoModel.hardwareDisabled)
            {
                // Forwards every event to the caller's transcode listener when one is set, and
                // also feeds transcoder progress into the blended progress value.
                MediaTranscoder.OnTranscodeListener innerTranscodeListener = new MediaTranscoder.OnTranscodeListener()
                {
                    @Override
                    public void onTranscodeCompleted()
                    {
                        if (transcodeListener != null)
                        {
                            transcodeListener.onTranscodeCompleted();
                        }
                    }

                    @Override
                    public void onTranscodeFailed(Exception e)
                    {
                        if (transcodeListener != null)
                        {
                            transcodeListener.onTranscodeFailed(e);
                        }
                    }

                    @Override
                    public void onTranscodeCanceled()
                    {
                        if (transcodeListener != null)
                        {
                            transcodeListener.onTranscodeCanceled();
                        }
                    }

                    @Override
                    public void onTranscodeProgress(double progress)
                    {
                        if (transcodeListener != null)
                        {
                            transcodeListener.onTranscodeProgress(progress);
                        }
                        if (progressListener != null)
                        {
                            // With audio processed, transcoder progress 0.5 reports 0.5 * 0.8 +
                            // 0.2 = 0.6, continuing from where audio decoding stopped.
                            progressListener.onProgress(videoModel.needProcessAudio
                                    ? (float) progress * TRANSCODE_PROGRESS_WEIGHT + AUDIO_PROGRESS_WEIGHT : (float) progress);
                        }
                    }
                };

                logEditVideo("start transcode video with hardware");
                int result_code = transcodeVideo(videoModel, innerTranscodeListener);
                logEditVideo("transcode finish with code : " + result_code);
                result = result_code == CODE_OK;

                if (!result)
                {
                    // The write-sample failure gets a single retry with isRetry set, but only when
                    // the model's feedbackResult holds a positive sampleRate. The outcome of the
                    // retry is reported, not returned.
                    if (result_code == CODE_WRITE_SAMPLE_ERROR && videoModel.feedbackResult.sampleRate > 0)
                    {
                        //修复"writeSampleData returned an error"问题
                        videoModel.isRetry = true;
                        result_code = transcodeVideo(videoModel, innerTranscodeListener);
                        if (result_code == CODE_OK)
                        {
                            CodeLogProxy.getInstance().report(ProcessVideoFactory.class, TAG, "fix illegalstateexception_writesampledata_returned_an_error successfully");
                        }
                        else if (result_code == CODE_WRITE_SAMPLE_ERROR)
                        {
                            CodeLogProxy.getInstance().report(ProcessVideoFactory.class, TAG, "fix illegalstateexception_writesampledata_returned_an_error failed");
                        }
                        else
                        {
                            CodeLogProxy.getInstance().report(ProcessVideoFactory.class, TAG, "fix illegalstateexception_writesampledata_returned_an_error failed , unknown reason");
                        }
                    }
                    //修复音频采样率问题
                    else if (result_code == CODE_SAMPLE_RATE_UNSUPPORTED)
                    {
                        // For an unsupported sample rate, the PCM is re-decoded at the feedback's
                        // sample rate and channel count, without progress, before the single
                        // retry. That rate and channel count select a different cache folder from
                        // the first decode.
                        TranscodeFeedbackResult r = videoModel.feedbackResult;
                        if (r.sampleRate > 0)
                        {
                            videoModel.isRetry = true;
                            if (videoModel.audioMode != 2)
                            {
                                decodeAudioToPcm(r.sampleRate, r.channelCount, false, context);
                            }
                            result_code = transcodeVideo(videoModel, innerTranscodeListener);
                            if (result_code == CODE_OK)
                            {
                                CodeLogProxy.getInstance().report(ProcessVideoFactory.class, TAG, "fix audio_sample_rate_conversion_not_supported_yet successfully");
                            }
                            else if (result_code == CODE_SAMPLE_RATE_UNSUPPORTED)
                            {
                                CodeLogProxy.getInstance().report(ProcessVideoFactory.class, TAG, "fix audio_sample_rate_conversion_not_supported_yet failed");
                            }
                            else
                            {
                                CodeLogProxy.getInstance().report(ProcessVideoFactory.class, TAG, "fix audio_sample_rate_conversion_not_supported_yet failed , unknown reason");
                            }
                        }
                    }
                    // Recomputed from the last attempt, so a successful retry counts as success.
                    result = result_code == CODE_OK;
                }

                Log.d(TAG, "try to decode by hardware,result = " + result);
                CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "process", "try to decode by hardware,result = " + result);
            }
            //音频转码产生的tmp文件需要删除
            if (videoModel.pcmPath != null)
            {
                // The AAC made by re-encoding is deleted, but an AAC that is the caller's own
                // audio input is kept. The PCM file stays in its cache folder for later runs.
                if (videoModel.aacPath != null && !videoModel.aacPath.equals(videoModel.audioPath))
                {
                    try
                    {
                        new File(videoModel.aacPath).delete();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "delete tmp files");
            }
            Log.d(TAG, "transcodeVideo result = " + result);
            return result ? TaskState.SUCCESS : TaskState.TRANSCODE_FAILED;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An exception may mean the source vanished while the job was running. Plain paths are
            // checked again so that case returns SOURCE_NOT_FOUND rather than a generic transcode
            // failure.
            if (!URLUtil.isContentUrl(videoModel.originVideoPath) && !MediaUtils.isFileExist(videoModel.originVideoPath, context, privacyToken))
            {
                logEditVideo("check again, origin video file is not exist or deleted during processing, originVideoPath=" + videoModel.originVideoPath);
                return TaskState.SOURCE_NOT_FOUND;
            }

            CodeLogProxy.getInstance().report(ProcessVideoFactory.class, "process", "processVideoWithState failed, errorMsg=" + CommonUtil.stackTraceToString(e));
            //视频转码失败
            return TaskState.TRANSCODE_FAILED;
        }
        finally
        {
            // Runs on every exit after the try begins: it logs the elapsed time, deletes any
            // silent audio file and releases a retriever left open by an exception.
            StepTime.logStepTime("process video");
            deleteTempAudio();
            if (retriever != null)
            {
                try
                {
                    retriever.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs the time between successive calls. The timestamp is static, so all factories on all
     * threads share one timer, and a null step only resets it.
     */
    static class StepTime
    {
        private static long mLastTimestamp;

        public static void logStepTime(String step)
        {
            if (step == null)
            {
                mLastTimestamp = System.currentTimeMillis();
                return;
            }
            long now = System.currentTimeMillis();
            CodeLogProxy.getInstance().debug("StepTime", step + " cost time = " + (now - mLastTimestamp));
            mLastTimestamp = now;
        }
    }

    /**
     * Maps an audio input, sample rate and channel count to a fixed PCM location: cacheRoot / MD5
     * of the input path / "rate_channels" / pcm.pcm. For example, 44100 Hz stereo gives
     * ".../44100_2/pcm.pcm".
     */
    private class PcmCacheManager
    {
        private String cacheRoot;
        private static final String TAG = "PcmCacheManager";
        private static final String NAME_SEPARATOR = "_";

        private PcmCacheManager(String cacheRoot)
        {
            this.cacheRoot = cacheRoot;
        }

        /**
         * Creates the folders the path needs and returns the file path without creating the file.
         * It returns null when the per-input folder cannot be created.
         */
        private String createPcmCachePath(String filePath, int sampleRate, int count)
        {
            File fileDir = new File(cacheRoot, CommonUtil.stringMd5(filePath));
            if (!fileDir.exists())
            {
                if (!fileDir.mkdirs())
                {
                    return null;
                }
            }
            // The rate and channel subfolder keeps PCM decoded at different formats from the same
            // input apart.
            if (!new File(fileDir.getAbsolutePath() + File.separator + sampleRate + NAME_SEPARATOR + count).exists())
            {
                new File(fileDir.getAbsolutePath() + File.separator + sampleRate + NAME_SEPARATOR + count).mkdirs();
            }

            String pcmCachePath = fileDir.getAbsolutePath() + File.separator + sampleRate + NAME_SEPARATOR + count + File.separator + "pcm.pcm";
            CodeLogProxy.getInstance().debug(TAG, "cache pcm path = " + pcmCachePath);
            return pcmCachePath;
        }

        /**
         * Builds the same path as createPcmCachePath without touching the disk; decodeAudioToPcm
         * calls it only after hasPcmCache returned true.
         */
        private String getPcmPath(String filePath, int sampleRate, int count)
        {
            return new File(cacheRoot, CommonUtil.stringMd5(filePath)).getAbsolutePath() +
                    File.separator + sampleRate + NAME_SEPARATOR + count + File.separator + "pcm.pcm";
        }

        /**
         * Reports a cache hit when a file named pcm.pcm exists in the matching folder. Its size
         * and content are not checked, so a partly written file also counts.
         */
        private boolean hasPcmCache(String filePath, int sampleRate, int count)
        {
            File fileDir = new File(cacheRoot, CommonUtil.stringMd5(filePath));
            if (!fileDir.exists())
            {
                return false;
            }
            File pcmDir = new File(fileDir, sampleRate + NAME_SEPARATOR + count);
            if (!pcmDir.exists())
            {
                return false;
            }
            for (File file : pcmDir.listFiles())
            {
                if (file.getName().equals("pcm.pcm"))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs the whole job and collapses every non-SUCCESS state to false.
     */
    @Deprecated
    public boolean isSuccess()
    {
        return processVideo().equals(TaskState.SUCCESS);
    }

    public ProcessVideoFactory setSkipAudioFilter(boolean mSkipAudioFilter)
    {
        this.videoModel.skipAudioFilter = mSkipAudioFilter;
        return this;
    }

    private void logEditVideo(String logMsg)
    {
        CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "edit_video", logMsg);
    }

    private void logException(Exception e)
    {
        CodeLogProxy.getInstance().logInfo(ProcessVideoFactory.class, "process", CommonUtil.stackTraceToString(e));
    }

    /**
     * Only sets a flag on the shared model; the transcoder receives that same model.
     */
    public void markCancelled()
    {
        videoModel.cancelled = true;
    }

    public ProcessVideoFactory setSliceEnabled(boolean sliceEnabled)
    {
        this.videoModel.sliceEnabled = sliceEnabled;
        return this;
    }

    /**
     * A strategy set here stops processVideo from creating its own, and processVideo changes it in
     * place through setKeepOriginAudio.
     */
    public ProcessVideoFactory setFormatStrategy(MediaFormatStrategy formatStrategy)
    {
        this.videoModel.formatStrategy = formatStrategy;
        return this;
    }

    public ProcessVideoFactory setSpeed(double speed)
    {
        this.videoModel.speed = speed;
        return this;
    }

    public ProcessVideoFactory setFrameRate(int frameRate)
    {
        videoModel.frameRate = frameRate;
        return this;
    }

    public ProcessVideoFactory setAudioEnabled(boolean audioEnabled)
    {
        this.videoModel.audioEnabled = audioEnabled;
        return this;
    }

    /**
     * processVideo replaces this value with the file's metadata bitrate when rotation is still
     * negative and the metadata has a bitrate.
     */
    public ProcessVideoFactory setBitrate(int bitrate)
    {
        this.videoModel.bitrate = bitrate;
        return this;
    }

}
