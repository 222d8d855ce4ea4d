/*
 * Contract shared by the TTS engines: initialize with an app id, speak a prompt, stop, and expose
 * the availability and playing flags.
 */
package com.meituan.sankuai.navisdk.tts;

import android.content.Context;

import com.meituan.sankuai.navisdk.tbt.model.NaviTts;

public interface ITtsManager {

    void init(Context context, int appId);

    void playText(NaviTts naviTts);

    void stop2();

    boolean isAvailable();

    void setAvailable(boolean available);

    boolean isPlaying();
}
