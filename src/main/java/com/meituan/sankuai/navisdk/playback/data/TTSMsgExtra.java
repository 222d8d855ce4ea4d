/*
 * Holds one extra text message for voice playback with its time, index and coordinates.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * tts播报中额外信息
 * 主要是针对注入的播报内容
 */

@Keep
public class TTSMsgExtra extends BaseRecordData {

    public long time;
    public int index;
    public String msg;
    public double lng;
    public double lat;

}
