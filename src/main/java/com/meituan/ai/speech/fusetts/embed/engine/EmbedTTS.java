/*
 * Wraps a native text-to-speech engine behind Java methods. init loads two ROM byte arrays, and
 * the voice, language and speed/pitch/volume setters configure the engine. startSynthesisVoice
 * runs one synthesis and reports start, complete or failed to an IEmbedEngineListener. Audio
 * arrives through onGetVoiceData, which forwards each chunk to the listener, and errors through
 * onFailed, which records a message that startSynthesisVoice reads after the native call returns.
 * Setup and synthesis methods lock the instance so they run one at a time.
 */
package com.meituan.ai.speech.fusetts.embed.engine;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo;
import com.meituan.ai.speech.fusetts.constant.TTSConstants;
import com.meituan.ai.speech.fusetts.log.LocalLogger;
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig;
import com.meituan.android.cipstorage.CIPStorageCenter;

@Keep
public class EmbedTTS {
    private static final String TAG = ("EmbedTTS");
    private boolean completeSuccess = false;
    /**
     * Cleared at the start of each synthesis and filled by onFailed, so a failure is reported with
     * that run's message, or with a generic text if none arrived.
     */
    private String errorMassage = "";
    private IEmbedEngineListener listener;
    private boolean isEngineInitSuccess = false;

    @Keep
    private native int initEngine(byte[] rom1Data, int rom1Len, byte[] rom2Data, int rom2Len);

    @Keep
    private native void stop();

    @Keep
    private native int getStatus();

    /**
     * Short-circuits on isEngineInitSuccess, so getStatus reaches the engine only after a
     * successful init; any status other than 0 means not ready.
     */
    public boolean isEngineCanSynthesis() {
        return isEngineInitSuccess && getStatus() == 0;
    }

    @Keep
    private native int setVoiceName(byte[] voiceNameData, int length);

    @Keep
    private native int setLanguage(byte[] languageData, int length);

    @Keep
    private native int synthesisVoice(String text);

    @Keep
    private native String getVersion();

    public String getEngineVersion() {
        return getVersion();
    }

    @Keep
    private native void setParams(double speed, double pitch, double volume);

    @Keep
    private native void setEngineLogPath(String path);

    public synchronized int init(byte[] rom1Data, byte[] rom2Data) {
        // The lengths come from the arrays themselves, so neither array may be null.
        int initSuccess = initEngine(rom1Data, rom1Data.length, rom2Data, rom2Data.length);
        if (EnvironmentInfo.INSTANCE.isDebugEnabled()) {
            CIPStorageCenter storage = CIPStorageCenter.instance(TTSManager.Companion.getInstance().getContext(), TTSConstants.getSdkName());
            boolean testInitError = storage.getBoolean("test_offline_engine_init_error", false);
            // When the debug test flag is set this returns -1 even though initEngine already ran,
            // and isEngineInitSuccess keeps its value from before this call.
            if (testInitError) {
                return -1;
            }
        }

        LocalLogger.INSTANCE.debug(TAG, "[init] " + initSuccess);
        // Only a native return of 0 counts as initialized.
        isEngineInitSuccess = initSuccess == 0;
        return initSuccess;
    }

    public boolean isEngineInitSuccess() {
        return isEngineInitSuccess;
    }

    public synchronized int setEngineVoiceName(byte[] voiceNameData) {
        LocalLogger.INSTANCE.debug(TAG, "setEngineVoiceName");
        return setVoiceName(voiceNameData, voiceNameData.length);
    }

    public synchronized int setEngineLanguage(byte[] languageData) {
        LocalLogger.INSTANCE.debug(TAG, "setEngineVoiceName");
        return setLanguage(languageData, languageData.length);
    }

    public synchronized void setEngineParams(double speed, double pitch, double volume) {
        LocalLogger.INSTANCE.debug(TAG, "setEngineParams");
        setParams(speed, pitch, volume);
    }

    public synchronized void startSynthesisVoice(TTSActualSynConfig synConfig) {
        if (null == synConfig) {
            return;
        }
        String text = synConfig.getText();
        // engineSynthesisStart fires before the blocking native call, so the listener sees start
        // before complete or failed for the same config.
        if (listener != null) {
            listener.engineSynthesisStart(synConfig);
        }
        LocalLogger.INSTANCE.debugWithConfig(TAG, "startSynthesisVoice start text=" + text, synConfig);
        errorMassage = "";
        int ret = synthesisVoice(text);
        // A return of 0 or 105005 counts as success, and any other return, say 3, goes to
        // engineSynthesisFailed with that code; this overwrites any completeSuccess set by
        // callbacks during the call.
        completeSuccess = ret == 0 || ret == 105005;
        if (listener != null) {
            if (completeSuccess) {
                listener.engineSynthesisComplete(synConfig, true);
            } else {
                listener.engineSynthesisFailed(synConfig, ret, TextUtils.isEmpty(errorMassage) ? "engine synthesis error" : errorMassage);
            }
        }
        LocalLogger.INSTANCE.debugWithConfig(TAG, "startSynthesisVoice end text " + text + " ret=" + ret, synConfig);

    }

    /**
     * Does not lock the instance, so a call from another thread reaches the engine while a
     * running synthesisVoice is still in progress.
     */
    public void stopEngineSynthesis(TTSActualSynConfig synConfig) {
        LocalLogger.INSTANCE.debugWithConfig(TAG, "stopEngineSynthesis", synConfig);
        stop();
    }

    public void setEmbedEngineListener(IEmbedEngineListener listener) {
        this.listener = listener;
    }

    /**
     * A tag of 1 marks the final chunk: the listener receives it as true and completeSuccess is
     * set, though startSynthesisVoice later overwrites that flag from the native return code.
     */
    public void onGetVoiceData(int sequenceID, byte[] data, double curTime, int tag) {
        if (listener != null) {
            listener.engineSynthesisReceiveData(sequenceID, data, curTime, tag == 1);
        }
        if (tag == 1) {
            completeSuccess = true;
        }
    }

    public void onFailed(int errorCode, String message) {
        this.errorMassage = message;
        LocalLogger.INSTANCE.debug(TAG, "[Failed]code=" + errorCode + "，message=" + message);
        completeSuccess = false;
    }
}
