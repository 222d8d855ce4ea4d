// Stand-in for the online speech synthesis SDK's per-request settings.
package com.meituan.ai.speech.fusetts.config;

public class TTSSynthesisConfig {

    private String appKey;
    private String secretKey;
    private String synthMode;
    private String voiceName;
    private int volume;
    private int speed;
    private String outputAudioFormat;
    private boolean enableAudioCache;
    private int sampleRate;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setSynthMode(String synthMode) {
        this.synthMode = synthMode;
    }

    public String getSynthMode() {
        return synthMode;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setOutputAudioFormat(String outputAudioFormat) {
        this.outputAudioFormat = outputAudioFormat;
    }

    public void setEnableAudioCache(boolean enableAudioCache) {
        this.enableAudioCache = enableAudioCache;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
