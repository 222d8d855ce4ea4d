// Stand-in for the online speech synthesis SDK's init settings: offline fallback voice and cache size.
package com.meituan.ai.speech.fusetts.config;

public class TTSInitConfig {

    private String defaultOfflineVoiceName;

    private int cacheMaxSize;

    public void setDefaultOfflineVoiceName(String defaultOfflineVoiceName) {
        this.defaultOfflineVoiceName = defaultOfflineVoiceName;
    }

    public String getDefaultOfflineVoiceName() {
        return defaultOfflineVoiceName;
    }

    public void setCacheMaxSize(int cacheMaxSize) {
        this.cacheMaxSize = cacheMaxSize;
    }

    public int getCacheMaxSize() {
        return cacheMaxSize;
    }
}
