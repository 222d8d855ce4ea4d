// Stand-in for the online speech synthesis SDK's event callback.
package com.meituan.ai.speech.fusetts.callback;

public interface TTSCallback {

    void onEvent(TTSEvent event);
}
