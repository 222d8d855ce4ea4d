/*
 * Shared base for the TTS engines. It holds the playing and available flags, a lazily created
 * main-thread Handler shared by all instances, and helpers that reach the turn-by-turn engine and
 * the audio controller through ICallManager. selectTtsManager picks an engine in a fixed order:
 * fused TTS when enabled and available, then the older offline engine if not downgraded and the
 * preset type is 0, then online TTS when enabled, otherwise null. postSetTbtTtsMuted makes sure
 * setTbtTtsMuted runs on the main thread.
 */
package com.meituan.sankuai.navisdk.tts;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.map.navi.naviengine.model.SoundInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tools.MtNaviDowngradeManager;

public abstract class BaseTtsManager implements ITtsManager {

    private static final int TYPE_CUSTOM = 1; //类型：自定义
    /**
     * Volatile, so the double-checked creation in getMainHandler hands other threads a fully built
     * Handler.
     */
    @NonNull
    private static volatile Handler mainHandler;
    protected static final int POST_DELAY_MS = 500;
    /**
     * FuseTtsManager sets playing once init succeeds, and its play and stop paths do nothing while
     * it is false.
     */
    protected volatile boolean playing = false;
    protected volatile boolean available = true;
    @NonNull
    protected final ICallManager callManager;
    private boolean manualPlay;

    public BaseTtsManager(@NonNull ICallManager callManager) {
        this.callManager = callManager;
    }

    @Nullable
    public ITtsManager selectTtsManager() {
        // Requires the common data, cloud data and business config to be non-null.
        HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
        //如果开启了融合TTS
        if (businessConfig.mt_navi_tts_fuse) {
            ITtsManager manager = callManager.get(FuseTtsManager.class);
            if (manager.isAvailable()) {
                return manager;
            }
        }
        //如果没有降级离线TTS
        if (!MtNaviDowngradeManager.isDowngraded(MtNaviDowngradeManager.EMBED_TTS_DEADLINE_KEY)) {
            // When not downgraded, the stored deadline is reset to 0 in both cache and storage
            // before the older engine is tried.
            MtNaviDowngradeManager.clearDowngrade(MtNaviDowngradeManager.EMBED_TTS_DEADLINE_KEY);
            // Only preset type 0 lets the older offline engine be chosen. Other types fall through
            // to online TTS.
            int ttsType = PresetHornManager.getTtsType();
            //如果旧版离线TTS可用
            if (ttsType == 0) {
                ITtsManager manager = callManager.get(OldTtsManager.class);
                if (manager.isAvailable()) {
                    return manager;
                }
            }
        } else {
            AppProxy.codeLogE(getClass(), "TTS_DOWNGRADE", "已降级，不使用离线TTS");
        }
        //如果在线TTS可用
        if (businessConfig.mt_navi_tts_online) {
            ITtsManager manager = callManager.get(OnlineTtsManager.class);
            if (manager.isAvailable()) {
                return manager;
            }
        }
        return null;
    }

    @NonNull
    public Handler getMainHandler() {
        //双重检测锁实现单例模式
        if (mainHandler == null) {
            synchronized (BaseTtsManager.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Asks the turn-by-turn engine to play a sound of the custom type. Nothing happens if no
     * INaviTbt is registered.
     */
    public void playCustomTts() {
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setType(TYPE_CUSTOM);
        INaviTbt iNaviTbt = callManager.get(INaviTbt.class);
        if (iNaviTbt != null) {
            iNaviTbt.playCustomTTS(soundInfo);
        }
    }

    public boolean playNaviManualTts() {
        INaviTbt iNaviTbt = callManager.get(INaviTbt.class);
        return iNaviTbt != null && iNaviTbt.playNaviManual();
    }

    /**
     * Passes mute to setBackgroundNavi. While navigating, muting also gives up audio focus through
     * MTAudioController. Both INaviTbt and MTAudioController must be registered.
     */
    public void setTbtTtsMuted(boolean mute) {
        INaviTbt iNaviTbt = callManager.get(INaviTbt.class);
        iNaviTbt.setBackgroundNavi(mute);
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            //如果tbt静音了，abandon一下audioFocus
            if (mute) {
                MTAudioController audioController = callManager.get(MTAudioController.class);
                audioController.abandonAudioFocus2();
            }
        }
    }

    /**
     * Posted calls run later, in order with other work on the shared handler. FuseTtsManager.stop2
     * clears every pending message on that handler, which includes a queued mute change.
     */
    protected void postSetTbtTtsMuted(final boolean mute) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //如果当前在主线程，则可以直接设置
            setTbtTtsMuted(mute);
        } else {
            //如果当前不在主线程，需要post到主线程
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    setTbtTtsMuted(mute);
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isManualPlay() {
        return manualPlay;
    }

    public void setManualPlay(boolean manualPlay) {
        this.manualPlay = manualPlay;
    }

}
