/*
 * Speaks navigation text through Android's TextToSpeech engine. init builds the engine once, and
 * its asynchronous onInit either clears available (engine failure, or Chinese missing or
 * unsupported) or installs a progress listener and then sets ready. Until ready is true, playText
 * and stop2 return at once, so text given earlier is dropped rather than queued.
 * postSetTbtTtsMuted gets false before each utterance and true when that utterance ends or fails.
 */
package com.meituan.sankuai.navisdk.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;

import java.util.Locale;

/**
 * Offline TTS: speaks through the device's speech synthesizer. It becomes unavailable when the
 * device has no synthesizer or no Chinese voice.
 */
public class OldTtsManager extends BaseTtsManager {

    private TextToSpeech textToSpeech;
    /**
     * Set in onInit and read by playText and stop2; volatile makes that write visible to the
     * threads that call them.
     */
    private volatile boolean ready = false;

    public OldTtsManager(@NonNull ICallManager callManager) {
        super(callManager);
    }

    @Override
    public void init(Context context, int appId) {
        // Repeated calls, or a call after a failure, build no second engine.
        if (!available || textToSpeech != null || context == null) {
            return;
        }
        // The application context keeps the engine from holding a caller's shorter-lived context.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    available = false;
                    return;
                }
                int result = textToSpeech.setLanguage(Locale.CHINESE);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    available = false;
                    return;
                }
                textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        playing = true;
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        playing = false;
                        postSetTbtTtsMuted(true);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        playing = false;
                        postSetTbtTtsMuted(true);
                    }
                });
                // Set only after the listener is installed, so the first utterance is already
                // tracked.
                ready = true;
            }
        });
    }

    @Override
    public void playText(NaviTts naviTts) {
        if (!ready || naviTts == null || naviTts.text == null) {
            return;
        }
        postSetTbtTtsMuted(false);
        // QUEUE_FLUSH cuts off whatever is speaking or queued; a text with no id is tagged with
        // its hash code as a string instead.
        textToSpeech.speak(naviTts.text, TextToSpeech.QUEUE_FLUSH, null, naviTts.id == null ? String.valueOf(naviTts.hashCode()) : naviTts.id);
    }

    @Override
    public void stop2() {
        if (!ready) {
            return;
        }
        textToSpeech.stop();
        playing = false;
    }
}
