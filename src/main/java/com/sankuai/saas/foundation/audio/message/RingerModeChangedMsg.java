/*
 * Immutable message pairing a ringer mode value with a mute flag, both fixed in the constructor
 * and readable through the fields or the getters.
 */
package com.sankuai.saas.foundation.audio.message;

public class RingerModeChangedMsg {

    public final int ringerMode;
    public final boolean mute;

    public RingerModeChangedMsg(int ringerMode, boolean mute) {
        this.ringerMode = ringerMode;
        this.mute = mute;
    }

    public int getRingerMode() {
        return ringerMode;
    }

    public boolean isMute() {
        return mute;
    }
}
