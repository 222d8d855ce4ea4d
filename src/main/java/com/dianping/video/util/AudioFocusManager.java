/*
 * Holds one process-wide object that requests and gives up transient media audio focus through a
 * shared listener. getInstance creates it on first use, keeping the context from that first call
 * for its lifetime and ignoring later ones. requestFocus looks up the AudioManager from the
 * application context on first use and reports whether focus was granted. abandonFocus relies on
 * that AudioManager, so it does nothing useful until requestFocus has run. The listener only logs
 * focus changes, except that a permanent loss makes it ask for focus again.
 */
package com.dianping.video.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to threads that skip the lock.
     */
    private static volatile AudioFocusManager instance=null;
    private Context context=null;
    private AudioManager audioManager=null;

    private AudioFocusManager(Context context){
        this.context=context;
    }

    public static AudioFocusManager getInstance(Context context){
        if (instance==null){
            synchronized (AudioFocusManager.class) {
                if (instance==null) {
                    instance = new AudioFocusManager(context);
                }
            }
        }
       return instance;
    }

    public void abandonFocus(){
        try {
            // If requestFocus has never run, audioManager is still null; the resulting exception
            // is caught and printed, and the call does nothing.
            audioManager.abandonAudioFocus(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean requestFocus(){
        if(audioManager==null) {
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // -1 is not the granted code, so a request that throws makes requestFocus return false.
        int result=-1;

        try {
            //该参数代表我们将会使用多媒体音频，也就是电影、MV或节目等
            //第三个参数：音频焦点持续时间，这里申请短暂焦点。
            result = audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    //AudioManager.OnAudioFocusChangeListener 是一个音频焦点的监听器，任何获得音频焦点的程序
// 都应该实现该监听器中的 onAudioFocusChange(int focusChange) 方法，从而能够恰当的处理这些状态改变。
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    android.util.Log.d("AudioManager", "-------------AUDIOFOCUS_GAIN---------------");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    android.util.Log.d("AudioManager", "-------------AUDIOFOCUS_LOSS---------------");
                    // A permanent loss is answered by requesting transient focus again straight
                    // away; the transient losses are only logged.
                    requestFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    android.util.Log.d("AudioManager", "-------------AUDIOFOCUS_LOSS_TRANSIENT---------------");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    android.util.Log.d("AudioManager", "-------------AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK---------------");
                    break;
                default:
                    break;
            }
        }
    };
}
