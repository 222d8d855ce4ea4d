// Stand-in for the online speech synthesis SDK's host environment: app id, device uuid and init settings.
package com.meituan.ai.speech.fusetts.config;

public interface ITTSEnvironment {

    int getAppId();

    String getUUID();

    TTSInitConfig ttsInitConfig();
}
