/*
 * Shares one process-wide audio focus among many players, counting holders by integer request id
 * in activeRequests. A request method asks the system for focus only when its id is new, and a
 * release method gives focus back only once the last id is removed, so ids 1 and 2 held together
 * keep focus until both are released. On API 26 and up, focus goes through AudioFocusRequest
 * objects; below that, it goes through the older listener-based calls. requestFocus and
 * abandonFocus manage the listener request without touching the id set.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MTAudioFocusManager {
    /**
     * Insertion-ordered set of ids currently holding focus. Transient and listener requests share
     * it, and the request methods ignore duplicate ids.
     */
    private Set<Integer> activeRequests = new LinkedHashSet<>();
    private AudioAttributes audioAttributes;
    /**
     * Obtained lazily from the first context passed to a request method; release methods return
     * early while it is null.
     */
    private AudioManager audioManager;
    /**
     * Holds the current gain request bound to a listener on API 26+. It is replaced on each new
     * listener request and cleared when abandoned.
     */
    private AudioFocusRequest focusRequest;
    /**
     * Listener kept for the pre-26 path, so a later request with a different listener can abandon
     * it first.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private final static MTAudioFocusManager INSTANCE = new MTAudioFocusManager();

    @SuppressLint("NewApi")
    private MTAudioFocusManager() {
        // Below API 26 both fields stay null, and the pre-26 branches elsewhere never touch them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            transientFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes).build();
        }
    }

    public static MTAudioFocusManager getInstance() {
        return INSTANCE;
    }


    @SuppressLint("NewApi")
    public void releaseFocus(int requestId) {
        // An unknown id, or no prior request at all, leaves focus untouched.
        if (audioManager == null || !activeRequests.contains(requestId)) {
            return;
        }
        activeRequests.remove(requestId);
        if (activeRequests.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(transientFocusRequest);
            } else {
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    private AudioFocusRequest transientFocusRequest;

    @SuppressLint("NewApi")
    public void abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // Acts regardless of activeRequests, so ids stay recorded after this call and a later
        // request with one of them is skipped.
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest audioFocusRequest = this.focusRequest;
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    this.focusRequest = null;
                }
            } else {
                audioManager.abandonAudioFocus(listener);
            }
        }
    }

    @SuppressLint({"NewApi"})
    public void releaseFocusWithListener(@NonNull AudioManager.OnAudioFocusChangeListener listener, int requestId) {
        // A null listener falls back to the transient release path.
        if (listener == null) {
            releaseFocus(requestId);
            return;
        }
        if (audioManager == null) {
            return;
        }
        if (activeRequests.contains(requestId)) {
            activeRequests.remove(requestId);
            if (activeRequests.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioFocusRequest AUDOFOCUS_REQUEST_ONLY = this.focusRequest;
                    if (AUDOFOCUS_REQUEST_ONLY != null) {
                        audioManager.abandonAudioFocusRequest(AUDOFOCUS_REQUEST_ONLY);
                        this.focusRequest = null;
                    }
                } else {
                    audioManager.abandonAudioFocus(listener);
                    // On the pre-26 path both the passed listener and a different stored one are
                    // abandoned, so neither keeps focus once the set is empty.
                    if (focusListener != null && focusListener != listener) {
                        audioManager.abandonAudioFocus(focusListener);
                    }
                    focusListener = null;
                }
            }
        }
    }

    @SuppressLint({"NewApi"})
    public void requestTransientFocus(@NonNull Context context, int requestId) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (!activeRequests.contains(requestId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(transientFocusRequest);
            } else {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // The id is recorded after the request, whatever the system returned, so a repeat call
            // with the same id never asks again until it is released.
            activeRequests.add(requestId);
        }
    }

    @SuppressLint({"NewApi"})
    public void requestFocus(@NonNull Context context, @NonNull AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any earlier listener request is abandoned before the new one replaces it, so at most
            // one listener request is held at a time.
            AudioFocusRequest audioFocusRequest = this.focusRequest;
            if (audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
            this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(this.audioAttributes).setOnAudioFocusChangeListener(onAudioFocusChangeListener).build();
            audioManager.requestAudioFocus(this.focusRequest);
        } else {
            audioManager.requestAudioFocus(onAudioFocusChangeListener, 3, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @SuppressLint({"NewApi"})
    public void requestFocusWithListener(@NonNull Context context, @NonNull AudioManager.OnAudioFocusChangeListener listener, int requestId) {
        if (listener == null) {
            requestTransientFocus(context, requestId);
            return;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (!activeRequests.contains(requestId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest audioFocusRequest = this.focusRequest;
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
                this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(this.audioAttributes).setOnAudioFocusChangeListener(listener).build();
                audioManager.requestAudioFocus(this.focusRequest);
            } else {
                // A different stored listener is abandoned before switching to the new one; the
                // same listener is not abandoned and requested again.
                if (focusListener != null && focusListener != listener) {
                    audioManager.abandonAudioFocus(focusListener);
                }
                focusListener = listener;
                audioManager.requestAudioFocus(listener, 3, AudioManager.AUDIOFOCUS_GAIN);
            }
            activeRequests.add(requestId);
        }
    }
}
