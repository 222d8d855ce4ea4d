// Stand-in for the mini-program container's speech synthesis engine (no speech engine here): it
// keeps its settings and the message being spoken, and says nothing.
package com.meituan.sankuai.navisdk.msc.tts;

import android.content.Context;
import android.text.TextUtils;

public class MscSynthesisTtsManager {

    private static volatile boolean initialized;
    private static volatile MscTtsMessage speaking;
    private static volatile int sampleRate = 16000;
    private static volatile int volume = 100;
    private static volatile String voiceName = "";

    public static void init(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** False: the container's speech engine is not in this app. */
    public static boolean hasEnv() {
        return false;
    }

    public static void play(String text) {
        play(new MscTtsMessage(text, String.valueOf(System.currentTimeMillis()), 1.0f, 1));
    }

    /** An empty text is not spoken; otherwise it replaces the message being spoken. */
    public static void play(MscTtsMessage message) {
        if (!initialized || message == null || TextUtils.isEmpty(message.text)) {
            return;
        }
        speaking = message;
    }

    public static void stop() {
        speaking = null;
    }

    public static void release() {
        speaking = null;
        initialized = false;
    }

    public static void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public static void setVolume(int value) {
        volume = value;
    }

    public static void setVoiceName(String name) {
        voiceName = name;
    }
}
