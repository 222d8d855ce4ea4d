// Stand-in for the speech SDK's dictation engine (no speech engine here): keeps parameters; listening ends at once with "no speech" (error 10118).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class SpeechRecognizer {

    /**
     * The engine heard no speech.
     */
    public static final int ERROR_NO_SPEECH = 10118;

    private final Map<String, String> parameters = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private RecognizerListener listener;

    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * @return 0 when listening started
     */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        // The real engine records from the microphone and reports results through onResult; this
        // stub records nothing and only posts a single no-speech error on the main looper.
        handler.post(() -> {
            if (listening && this.listener != null) {
                listening = false;
                this.listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
            }
        });
        return 0;
    }

    public void stopListening() {
        if (listening && listener != null) {
            listening = false;
            // The real engine keeps working after stopListening and can still deliver a final
            // result; here end of speech is reported at once and nothing follows.
            listener.onEndOfSpeech();
        }
    }

    public void cancel() {
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        listening = false;
        listener = null;
        return true;
    }
}
