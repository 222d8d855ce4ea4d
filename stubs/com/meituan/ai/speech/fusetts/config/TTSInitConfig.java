// Stand-in for the online speech synthesis SDK's init settings: offline fallback voice, language, dynamic loading and cache size.
package com.meituan.ai.speech.fusetts.config;

public class TTSInitConfig {

    private String defaultOfflineVoiceName;

    private int cacheMaxSize;

    private String defaultLanguage = "";

    private Boolean shouldUseDyLoader = false;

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

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setShouldUseDyLoader(Boolean shouldUseDyLoader) {
        this.shouldUseDyLoader = shouldUseDyLoader;
    }

    public Boolean getShouldUseDyLoader() {
        return shouldUseDyLoader;
    }
}
