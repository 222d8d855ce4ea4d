/*
 * Exposes one speak operation that takes a resource identifier string.
 */
package com.meituan.ai.speech.embedtts.player;

public class TTSVoicePlayer {

    public void speak(String resourceId) {}
}
