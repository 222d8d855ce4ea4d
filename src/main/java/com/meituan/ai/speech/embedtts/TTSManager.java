/*
 * Runs an on-device speech engine behind a singleton made by the nested Builder. The Builder
 * stores the auth pair, sets the log level and starts loading the engine from asset files on a
 * five-thread pool. Each text request is checked, wrapped as a one-segment task and given to a
 * voice cache manager, either to synthesise only or to synthesise and play. The cache manager
 * reports through one callback that routes by segment id. The segment in currentPlaySegmentId goes
 * to the current play callback; any other segment's audio is read out and passed to the custom
 * callback. Play requests that arrive while the cache manager is busy wait in playWorkList until
 * performNextPlayTask is called.
 */
package com.meituan.ai.speech.embedtts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManager;
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManagerCallback;
import com.meituan.ai.speech.embedtts.cache.impl.VoiceCacheManager;
import com.meituan.ai.speech.embedtts.constant.TTSSettings;
import com.meituan.ai.speech.embedtts.custom.CustomEmbedTtsCallback;
import com.meituan.ai.speech.embedtts.engine.EmbedTTS;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSCallback;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSStatusListener;
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport;
import com.meituan.ai.speech.embedtts.log.SPLog;
import com.meituan.ai.speech.embedtts.player.TTSPlayCallback;
import com.meituan.ai.speech.embedtts.statis.StatInfo;
import com.meituan.ai.speech.embedtts.text.TextSegment;
import com.meituan.ai.speech.embedtts.utils.TextCheckUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

@Keep
public class TTSManager {

    private static final String TAG = "TTSManager";
    /**
     * Maps each app key to a list holding the key and its secret. Only index 1 is read, by
     * getAuthSecretKey, and a repeated key replaces the earlier pair.
     */
    private final Map<String, ArrayList<String>> auths = new HashMap<>();
    /**
     * Set by Builder.build, and each build replaces it; it stays null until the first build.
     */
    private static TTSManager instance;

    /**
     * A play request parked while the cache manager was busy. performNextPlayTask makes its
     * segment id and callback current when it starts.
     */
    private class PlayVoiceTask {
        public String segmentId;
        public TTSTask task;
        public TTSPlayCallback playCallback;
    }

    /**
     * Parked play requests in arrival order. Every access holds the lock on the list itself,
     * because pool threads add to it and callers of performNextPlayTask remove from it.
     */
    private final List<PlayVoiceTask> playWorkList = new ArrayList<>();

    /**
     * An empty key or secret leaves both the map and StatInfo untouched, so later translateToVoice
     * calls for that key fail with 100001.
     */
    private void appendAuthParams(String appKey, String authSecret) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(authSecret)) {
            return;
        }
        ArrayList<String> authParams = new ArrayList<>(3);
        authParams.add(0, appKey);
        authParams.add(1, authSecret);
        auths.put(appKey, authParams);
        StatInfo.INSTANCE.setAppKey(appKey);
        StatInfo.INSTANCE.setSpeaker(authSecret);
    }


    /**
     * Assigned on a pool thread in init, so it is volatile. It is null until that job runs, and
     * the public methods go through checkEngineInitStatus or a null check before using it.
     */
    private volatile EmbedTTS embedTTS;
    private Context context;
    private final IVoiceCacheManager cacheManager = new VoiceCacheManager();
    private final int playBufferThreshold = 16000;
    private final int commonBufferThreshold = 16000;
    /**
     * The segment whose cache events go to playCallback instead of the custom callback.
     * translateAndPlayVoice and performNextPlayTask set it, and stopPlayVoice clears it.
     */
    private String currentPlaySegmentId;
    private String currentVoiceName = "xiaoqi";
    private TTSPlayCallback playCallback;
    /**
     * Runs engine init and every synthesis job. With five threads, jobs submitted back to back can
     * run concurrently and finish in any order.
     */
    private final ExecutorService performThreadPool = Executors.newFixedThreadPool(5);
    private final CustomEmbedTtsCallback customCallback = new CustomEmbedTtsCallback();


    @Keep
    public static class Builder {
        private String appKey = "";
        private String secretKey = "";
        private String uuid = "";
        private String voiceName = "xiaoqi";
        private int level = 0;

        public Builder setAuthParams(String appKey, String secretKey) {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
                Log.e("[" + TAG + "]", "[Builder]" + "请设置鉴权参数");
                return this;
            }
            this.appKey = appKey;
            this.secretKey = secretKey;
            return this;
        }

        public Builder setUUID(String uuid) {
            if (TextUtils.isEmpty(uuid)) {
                Log.e("[" + TAG + "]", "[Builder]" + "请设置uuid");
            } else {
                this.uuid = uuid;
            }
            return this;
        }

        public Builder setVoiceName(String voiceName) {
            if (TTSSettings.checkVoiceNameValid(voiceName)) {
                this.voiceName = voiceName;
            } else {
                Log.e("[" + TAG + "]", "[Builder]" + "只支持限定的发音人:" + Arrays.toString(TTSSettings.supportVoiceNameList()));
            }
            return this;
        }

        public Builder setLog(int level) {
            this.level = level;
            return this;
        }


        /**
         * Every build makes a fresh manager with its own pool and engine and makes it the one
         * getInstance returns. If setAuthParams rejected its input, the new manager has no auth
         * entry.
         */
        public TTSManager build(Context context) {
            SPLog.INSTANCE.setLogLevel(level);
            EmbedTtsLingxiReport.reportInitManager(appKey, secretKey, voiceName);
            TTSManager manager = new TTSManager();
            manager.init(context, voiceName);
            manager.appendAuthParams(appKey, secretKey);
            manager.setUUID(uuid);
            instance = manager;
            return manager;
        }
    }

    private byte[] getFrontendBytes(Context context) {
        return readAssets(context, "common.chs");
    }

    /**
     * Tries "<voice>.chs" in the assets and falls back to xiaoqi.chs; for example, voice "abc"
     * tries abc.chs first. The result is null only if both reads fail.
     */
    private byte[] getBackendBytes(Context context, String voiceName) {
        String engineBackendName = voiceName + ".chs";
        byte[] bytes = readAssets(context, engineBackendName);
        if (bytes == null) {
            bytes = readAssets(context, "xiaoqi.chs");
        }
        return bytes;
    }


    /**
     * Engine creation and loading run on the pool, so this returns before they happen, and
     * checkEngineInitStatus stays false until the engine reports success.
     */
    private void init(final Context context, final String defaultVoiceDir) {
        this.context = context;
        this.currentVoiceName = defaultVoiceDir;
        performThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                embedTTS = new EmbedTTS();
                StatInfo.INSTANCE.setTraceId(embedTTS.getVersion());
                embedTTS.setStatusListener(new IEmbedTTSStatusListener() {
                    @Override
                    public void initComplete(boolean success) {
                        if (embedTTS != null) {
                            customCallback.onEngineInitComplete(embedTTS.isEngineInitSuccess(), embedTTS.getVersion());
                        }
                    }

                    @Override
                    public void complete(boolean success) {
                        customCallback.onEngineSynthesiseComplete(success);
                    }

                    @Override
                    public void start() {
                        customCallback.onEngineSynthesiseStart();
                    }
                });
                byte[] frontendBytes = getFrontendBytes(context);
                byte[] backendBytes = getBackendBytes(context, defaultVoiceDir);
                // If either asset is missing, the engine is never initialised, and every later
                // synthesis request fails with 100500.
                if (frontendBytes != null && backendBytes != null) {
                    embedTTS.init(frontendBytes, backendBytes, null);
                }
            }
        });

        // The cache callback is set on the caller's thread, before any task can reach the cache
        // manager.
        cacheManager.setCallback(new IVoiceCacheManagerCallback() {
            @Override
            public void onError(@NotNull final TTSTask task, final int errCode, final String message) {
                SPLog.INSTANCE.e(TAG, "任务失败\n" +
                        "segmentId=" + task.getSegmentId() + "\n" +
                        "code=" + errCode + "\n" +
                        "message=" + message);
                // A failure for the segment being played goes to its play callback; a failure for
                // any other segment goes to the custom callback with a generic message.
                if (task.getSegmentId() == null) {
                    return;
                }
                if (task.getSegmentId().equals(currentPlaySegmentId)) {
                    if (playCallback != null) {
                        playCallback.onFailed(currentPlaySegmentId, errCode, message);
                    }
                } else {
                    customCallback.onSynthesiseFailed(task.getSegmentId(), errCode, "合成失败");
                }
            }

            @Override
            public void onVoiceStateChanged(@NotNull final TTSTask task, boolean hasNext) {
                if (task.getSegmentId() == null) {
                    return;
                }
                // For the playing segment, only readiness and hasNext are passed on; no audio is
                // read here.
                if (task.getSegmentId().equals(currentPlaySegmentId)) {
                    SPLog.INSTANCE.d(TAG, "数据已经满足阈值，可以开始播放了");
                    if (playCallback != null) {
                        playCallback.onSegmentReady(currentPlaySegmentId, hasNext);
                    }
                } else {
                    SPLog.INSTANCE.d(TAG, "数据已经满足阈值， 开始返回数据");
                    // Drains the segment in 4096-byte reads. A result of 0 or more reports success
                    // and reads again; -1 or -2 still reports success but ends the loop; anything
                    // below -2 reports failure and ends it. For example, reads of 4096, 1200 and
                    // then -1 give three success calls.
                    int len;
                    byte[] buffer = new byte[4096];
                    do {
                        len = cacheManager.readSegment(task.getSegmentId(), buffer);
                        if (len >= -2) {
                            customCallback.onSynthesiseSuccess(task.getSegmentId(), len, buffer);
                        } else {
                            customCallback.onSynthesiseFailed(task.getSegmentId(), len, "合成失败");
                        }
                    } while (len >= 0);
                }
            }
        });

    }

    /**
     * Sizes the buffer from available() and reads once. On IOException it returns null, which
     * getBackendBytes and init treat as a missing asset.
     */
    private byte[] readAssets(Context context, String filePath) {
        InputStream is;
        byte[] data = null;
        try {
            is = context.getAssets().open(filePath, 0);
            //获取文件的字节大小
            int size = is.available();
            //创建byte数组,用于存放资源文件数据
            data = new byte[size];
            //将资源文件中的数据读入data数组中
            is.read(data);
            //关闭输入流
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * An empty uuid is replaced by a random one, so build always sets StatInfo's sdk version
     * field.
     */
    private void setUUID(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        StatInfo.INSTANCE.setSdkVersion(uuid);
    }

    /**
     * Skips the reload when the name is empty or unchanged. Otherwise it records the new name
     * first, then loads that voice's asset with the xiaoqi fallback.
     */
    private void setVoiceName(String voiceName) {
        if (TextUtils.isEmpty(voiceName) || voiceName.equals(currentVoiceName)) {
            return;
        }
        if (context == null) {
            return;
        }
        currentVoiceName = voiceName;
        byte[] backendBytes = getBackendBytes(context, voiceName);
        if (backendBytes != null) {
            embedTTS.setVoiceName(backendBytes, backendBytes.length);
        }
    }


    /**
     * Ids built in the same millisecond are equal. The new id is also stored as StatInfo's engine
     * version, which performNextPlayTask reports.
     */
    public String createSegmentId() {
        String segmentId = "android_tts_embed_segment_" + StatInfo.INSTANCE.getSdkVersion() + "_" + System.currentTimeMillis();
        StatInfo.INSTANCE.setEngineVersion(segmentId);
        return segmentId;
    }

    /**
     * Returns null for an unknown key, or when the stored list is shorter than two.
     */
    public String getAuthSecretKey(String appKey) {
        List<String> authList = auths.get(appKey);
        if (authList == null || authList.size() < 2) {
            return null;
        }
        return authList.get(1);
    }

    public static TTSManager getInstance() {
        return instance;
    }

    public boolean checkEngineInitStatus() {
        return embedTTS != null && embedTTS.isEngineInitSuccess();
    }

    /**
     * -1 means the engine is not created or not initialised; any other value is the engine's own
     * status.
     */
    public int getStatus() {
        if (checkEngineInitStatus()) {
            return embedTTS.getStatus();
        }
        return -1;
    }

    /**
     * The TTSCallback is attached before any check, so every failure below reaches it. The checks
     * run in order (auth, then text, then config), and the first failure returns.
     */
    public void translateToVoice(String appKey, String text, TTSConfig config, TTSCallback callback) {
        String segmentId = createSegmentId();
        EmbedTtsLingxiReport.reportTranslate(appKey, segmentId, text, config);
        customCallback.setUserTtsCallback(callback);
        String secret = getAuthSecretKey(appKey);
        if (TextUtils.isEmpty(secret)) {
            customCallback.onSynthesiseFailed(segmentId, 100001, "鉴权参数缺失");
            return;
        }
        StatInfo.INSTANCE.setAppKey(appKey);
        StatInfo.INSTANCE.setSpeaker(secret);
        int textCheckRet = TextCheckUtils.INSTANCE.checkText(text);
        // checkText results -1, -2 and -3 map to codes 100201, 100202 and 100203.
        if (textCheckRet == -1) {
            customCallback.onSynthesiseFailed(segmentId, 100201, "文本为空");
            return;
        }
        if (textCheckRet == -2) {
            customCallback.onSynthesiseFailed(segmentId, 100202, "文本长度超过1000");
            return;
        }
        if (textCheckRet == -3) {
            customCallback.onSynthesiseFailed(segmentId, 100203, "文本无可朗读字符");
            return;
        }
        // A null config falls back to a default TTSConfig.
        if (config == null) {
            config = new TTSConfig();
        }
        translateTextToVoice(appKey, text, segmentId, config);
    }

    /**
     * True while the cache manager reports ready, which the play methods treat as busy.
     */
    public boolean hasPlayTaskPerforming() {
        return cacheManager.isReady();
    }

    public CustomEmbedTtsCallback getCustomCallback() {
        return customCallback;
    }

    public void setEmbedTTSStatusListener(IEmbedTTSStatusListener listener) {
        customCallback.setEmbedTTSStatusListener(listener);
    }

    /**
     * -3 marks a null buffer; otherwise the cache manager's result is returned as is.
     */
    public int getVoiceData(String segmentId, byte[] data) {
        if (data == null) {
            return -3;
        }
        return cacheManager.writeSegment(segmentId, data);
    }

    /**
     * Has no effect until the pool job in init has created the engine.
     */
    public void setEmbedTTSCallback(IEmbedTTSCallback embedTTSCallback) {
        if (embedTTS != null && embedTTSCallback != null) {
            embedTTS.setCallback(embedTTSCallback);
        }
    }

    public void startSynthesisVoice(String text) {
        if (checkEngineInitStatus()) {
            embedTTS.startSynthesisVoice(text);
        }
    }

    /**
     * Starts the oldest queued play request, but only when the cache manager is not ready, and
     * makes its segment and callback current. Returns false when the manager is ready or the queue
     * is empty.
     */
    public boolean performNextPlayTask() {
        EmbedTtsLingxiReport.reportCallMethod(StatInfo.INSTANCE.getAppKey(), StatInfo.INSTANCE.getEngineVersion(), "执行下一个播放任务");
        if (!cacheManager.isReady()) {
            PlayVoiceTask playVoiceTask = null;
            synchronized (playWorkList) {
                if (playWorkList.size() > 0) {
                    playVoiceTask = playWorkList.remove(0);
                }
            }
            if (playVoiceTask != null) {
                // Readiness is checked again after the lock is released, since a pool job can add
                // a task in between.
                if (!cacheManager.isReady()) {
                    cacheManager.addTask(playVoiceTask.task);
                    this.currentPlaySegmentId = playVoiceTask.segmentId;
                    this.playCallback = playVoiceTask.playCallback;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops the engine only if it is initialised, but always clears the current segment and stops
     * the cache manager. Queued play requests stay in playWorkList.
     */
    public void stopPlayVoice() {
        if (checkEngineInitStatus()) {
            embedTTS.stopSynthesis();
        }
        this.currentPlaySegmentId = null;
        cacheManager.stop();
    }


    /**
     * The init check, voice switch and speed and volume settings run on the caller's thread; the
     * task is built and loaded on a pool thread.
     */
    private void translateTextToVoice(final String appKey, final String text, final String segmentId, final TTSConfig config) {
        if (!checkEngineInitStatus()) {
            customCallback.onSynthesiseFailed(segmentId, 100500, "离线引擎没有初始化");
            return;
        }
        setVoiceName(config.getVoiceName());
        // Voice and params are set on the one shared engine, so a later request can change them
        // before this job runs.
        embedTTS.setParams(config.getSpeed(), config.getVolume(), 0.0);

        performThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                TextSegment textSegment = new TextSegment();
                textSegment.segmentId = segmentId;
                textSegment.text = text;
                textSegment.textId = segmentId + "-" + System.currentTimeMillis();
                // Each request becomes exactly one segment at index 0, and its text id is the
                // segment id plus a timestamp.
                textSegment.setIndex(0);
                List<TextSegment> textSegments = new ArrayList<>(1);
                textSegments.add(textSegment);
                TTSTask task = new TTSTask();
                task.setAppKey(appKey);
                task.setSegmentId(segmentId);
                task.texts = textSegments;
                // cache time in ms converted to samples at 16 kHz
                task.setBufferThreshold((int) (config.getCacheTime() / 1000.0f * 16000.0f));
                task.config = config;
                // Synthesis-only tasks go through loadTask; play tasks go through addTask.
                cacheManager.loadTask(task);
            }
        });
    }

    /**
     * The segment id becomes current on the calling thread and the job builds its task with that
     * id. If stopPlayVoice() clears the current segment before the job runs, the job fails.
     */
    public void translateAndPlayVoice(final String appKey, final String text, final String segmentId, final TTSConfig config, final TTSPlayCallback callback) {
        if (!checkEngineInitStatus()) {
            callback.onFailed(segmentId, 100500, "离线引擎没有初始化");
            return;
        }
        setVoiceName(config.getVoiceName());
        embedTTS.setParams(config.getSpeed(), config.getVolume(), 0.0);
        // Set before the submit, so events for this segment route to playCallback.
        this.currentPlaySegmentId = segmentId;
        performThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (currentPlaySegmentId == null) {
                    callback.onFailed("", 100401, "SegmentId为空");
                    return;
                }
                TextSegment textSegment = new TextSegment();
                textSegment.segmentId = segmentId;
                textSegment.text = text;
                textSegment.textId = segmentId + "-" + System.currentTimeMillis();
                textSegment.setIndex(0);
                List<TextSegment> textSegments = new ArrayList<>(1);
                textSegments.add(textSegment);
                TTSTask task = new TTSTask();
                task.setAppKey(appKey);
                task.setSegmentId(segmentId);
                task.texts = textSegments;
                // cache time in ms converted to samples at 16 kHz
                task.setBufferThreshold((int) (config.getCacheTime() / 1000.0f * 16000.0f));
                task.config = config;
                // When the manager is not ready, the task starts now and its callback becomes
                // current. Otherwise the request is parked for performNextPlayTask, and
                // playCallback is left unchanged.
                if (!cacheManager.isReady()) {
                    cacheManager.addTask(task);
                    playCallback = callback;
                } else {
                    EmbedTtsLingxiReport.reportCallMethod(StatInfo.INSTANCE.getAppKey(), StatInfo.INSTANCE.getEngineVersion(), "增加播放任务");
                    PlayVoiceTask playVoiceTask = new PlayVoiceTask();
                    playVoiceTask.segmentId = segmentId;
                    playVoiceTask.task = task;
                    playVoiceTask.playCallback = callback;
                    synchronized (playWorkList) {
                        playWorkList.add(playVoiceTask);
                    }
                }

            }
        });
    }

    /**
     * Instances come only from Builder.build.
     */
    private TTSManager() {
    }
}
