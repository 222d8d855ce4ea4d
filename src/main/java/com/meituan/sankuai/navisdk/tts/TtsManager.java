package com.meituan.sankuai.navisdk.tts;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;

/**
 * The TTS entry the navigator uses. It owns the three engines (fused, old offline, online),
 * registers them in the call manager, and sends each text to the engine selectTtsManager picks.
 */
public class TtsManager extends BaseTtsManager {

    private volatile boolean initialized = false;
    private volatile boolean useInnerTts = true;
    private volatile ITtsManager current;

    public TtsManager(@NonNull ICallManager callManager) {
        super(callManager);
        callManager.register(FuseTtsManager.class, new FuseTtsManager(callManager));
        callManager.register(OldTtsManager.class, new OldTtsManager(callManager));
        callManager.register(OnlineTtsManager.class, new OnlineTtsManager(callManager));
    }

    /**
     * Initialises every engine; an engine that cannot run marks itself unavailable.
     */
    @Override
    public void init(Context context, int appId) {
        callManager.get(FuseTtsManager.class).init(context, appId);
        callManager.get(OldTtsManager.class).init(context, appId);
        callManager.get(OnlineTtsManager.class).init(context, appId);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * False keeps the SDK silent, for hosts that speak the guidance themselves.
     */
    public void setUseInnerTts(boolean useInnerTts) {
        this.useInnerTts = useInnerTts;
    }

    @Override
    public void playText(NaviTts naviTts) {
        if (!initialized || !useInnerTts || naviTts == null) {
            return;
        }
        ITtsManager manager = selectTtsManager();
        if (manager == null) {
            return;
        }
        if (current != null && current != manager) {
            current.stop2();
        }
        current = manager;
        manager.playText(naviTts);
    }

    @Override
    public void stop2() {
        ITtsManager manager = current;
        if (manager != null) {
            manager.stop2();
        }
    }

    /**
     * Cuts off the text being spoken.
     */
    public void interrupt() {
        stop2();
    }

    /**
     * True when no engine is speaking.
     */
    public boolean isIdle() {
        ITtsManager manager = current;
        return manager == null || !manager.isPlaying();
    }

    /**
     * Asks the engine to speak the current guidance again, as when the user taps the voice button.
     */
    public boolean playManual() {
        setManualPlay(true);
        return playNaviManualTts();
    }
}
