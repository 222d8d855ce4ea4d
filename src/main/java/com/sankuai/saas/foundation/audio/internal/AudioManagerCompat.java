/*
 * Tracks the device ringer mode and the current and maximum volume of each known audio stream, and
 * posts changes on the default EventBus. The constructor fills the cache from AudioManager once.
 * After register, a broadcast receiver handles volume and ringer-mode broadcasts, refreshes the
 * cached AudioStreamVolume objects in place, and posts AudioVolumeChangedMsg or
 * RingerModeChangedMsg. Until register is called, readers see only the initial values. getInstance
 * creates the single instance lazily.
 */
package com.sankuai.saas.foundation.audio.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.android.IntentUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.audio.message.AudioVolumeChangedMsg;
import com.sankuai.saas.foundation.audio.message.RingerModeChangedMsg;
import com.sankuai.saas.foundation.audio.model.AudioStreamVolume;
import com.sankuai.saas.foundation.audio.util.ConvertUtils;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AudioManagerCompat {
    /**
     * The action is spelled out because AudioManager does not expose this volume broadcast as a
     * public constant.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    /**
     * Stream types whose volumes are cached; the static block fills this set before any instance
     * exists.
     */
    private static final Set<Integer> AUDIO_STREAM_TYPE_SET = new HashSet<>();

    /**
     * Keeps register and unregister from pairing wrongly, since unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private volatile boolean isRegistered = false;
    private int ringerMode = AudioManager.RINGER_MODE_NORMAL;
    /**
     * Entries are created once in init and then updated in place, so an object returned by
     * getAudioStreamVolume keeps reflecting later changes.
     */
    private final SparseArray<AudioStreamVolume> streamVolumeMap = new SparseArray<>();

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, VOLUME_CHANGED_ACTION)) {
                // onVolumeChanged ignores any stream type that has no cached entry.
                int streamType = IntentUtils.getIntExtra(intent, EXTRA_VOLUME_STREAM_TYPE);
                onVolumeChanged(streamType);
            } else if (TextUtils.equals(action, AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                int mode = IntentUtils.getIntExtra(intent, AudioManager.EXTRA_RINGER_MODE);
                onRingerModeChanged(mode);
            }
        }
    };

    static {
        AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_VOICE_CALL);
        AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_SYSTEM);
        AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_RING);
        AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_MUSIC);
        AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_ALARM);
        AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_NOTIFICATION);
        AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_DTMF);
        // Accessibility 无障碍音量, 从 Android O 起可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AUDIO_STREAM_TYPE_SET.add(AudioManager.STREAM_ACCESSIBILITY);
        }
    }

    /**
     * init runs from the constructor after every field initializer, so am and streamVolumeMap are
     * already set when it runs. If the service is unavailable, the cache stays empty and lookups
     * fall back.
     */
    @Nullable
    private AudioManager am = (AudioManager) SaContext.getContext().getSystemService(Context.AUDIO_SERVICE);

    private void init() {
        if (am != null) {
            // 初始化铃声模式以及各个音频流的最大值和当前音量
            try {
                // If this call fails, ringerMode keeps its default of RINGER_MODE_NORMAL.
                ringerMode = am.getRingerMode();
            } catch (Exception e) {
                SaLogger.debugWithThrowable("audio", "get ringer mode fail", e);
            }
            for (int i : AUDIO_STREAM_TYPE_SET) {
                AudioStreamVolume audioStreamVolume = new AudioStreamVolume();
                // 设置当前音量和最大音量
                setAudioStreamVolume(i, audioStreamVolume);
                // An entry is cached even if reading its volume failed, so later broadcasts can
                // still fill it in.
                streamVolumeMap.put(i, audioStreamVolume);
            }
        }
    }

    private AudioManagerCompat() {
        init();
    }

    private static AudioVolumeChangedMsg createVolumeChangedMsg(int streamType, AudioStreamVolume streamVolume) {
        return new AudioVolumeChangedMsg(streamType, streamVolume.getCurrentVolume(), streamVolume.getMaxVolume());
    }

    /**
     * The ringer message is posted first, then a volume message for every cached stream, because a
     * mode change can change stream volumes.
     */
    private void onRingerModeChanged(int mode) {
        this.ringerMode = mode;
        RingerModeChangedMsg msg = new RingerModeChangedMsg(this.ringerMode, ConvertUtils.isSilent(mode));
        EventBus.getDefault().post(msg);
        for (int streamType : AUDIO_STREAM_TYPE_SET) {
            AudioStreamVolume streamVolume = streamVolumeMap.get(streamType);
            if (streamVolume != null) {
                // 更新各个音频流的当前音量
                setAudioStreamVolume(streamType, streamVolume);
                // 模式变化的时候也更新音量
                EventBus.getDefault().post(createVolumeChangedMsg(streamType, streamVolume));
            }
        }
    }

    private void onVolumeChanged(int streamType) {
        AudioStreamVolume streamVolume = streamVolumeMap.get(streamType);
        if (streamVolume != null) {
            // 更新各个音频流的当前音量
            setAudioStreamVolume(streamType, streamVolume);
            EventBus.getDefault().post(createVolumeChangedMsg(streamType, streamVolume));
        }
    }

    /**
     * The current volume is set before the maximum, so if getStreamMaxVolume throws, the current
     * value is new while the maximum keeps its old value.
     */
    private void setAudioStreamVolume(int type, AudioStreamVolume streamVolume) {
        if (am != null) {
            try {
                int currentVolume = am.getStreamVolume(type);
                streamVolume.setCurrentVolume(currentVolume);
                int maxVolume = am.getStreamMaxVolume(type);
                streamVolume.setMaxVolume(maxVolume);
            } catch (Exception e) {
                SaLogger.debugWithThrowable("audio", "get audio stream volume fail", e);
            }
        }
    }

    /**
     * 获取指定类型音频流的音量
     *
     * @param streamType 当前的音频流类型
     * @return 当前流的当前音量和最大音量
     */
    @NonNull
    public AudioStreamVolume getAudioStreamVolume(int streamType) {
        AudioStreamVolume streamVolume = this.streamVolumeMap.get(streamType);
        if (streamVolume != null) {
            return streamVolume;
        }
        // An unknown stream type throws in beta builds. Elsewhere it returns a fresh
        // AudioStreamVolume(0, 1) that is not cached and never updated.
        if (SaContext.isBeta()) {
            throw new IllegalStateException("plz use legal audio stream type, the current stream type is " + streamType);
        }
        return new AudioStreamVolume(0, 1);
    }

    public final void register() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(VOLUME_CHANGED_ACTION);
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            // No handler is given, so onReceive runs on the main thread.
            SaContext.getContext().registerReceiver(this.broadcastReceiver, filter);
            isRegistered = true;
        }
    }

    public final void unregister() {
        if (isRegistered) {
            SaContext.getContext().unregisterReceiver(this.broadcastReceiver);
            isRegistered = false;
        }
    }

    /**
     * Returns the value from init or from the last ringer broadcast; the system is not queried
     * again here.
     */
    public int getRingerMode() {
        return ringerMode;
    }

    /**
     * The holder creates the singleton on first access, so init and its AudioManager reads run on
     * whichever thread first calls getInstance.
     */
    private static class InnerHolder {
        private static final AudioManagerCompat INSTANCE = new AudioManagerCompat();
    }

    public static AudioManagerCompat getInstance() {
        return AudioManagerCompat.InnerHolder.INSTANCE;
    }
}
