package com.sankuai.xm.base.service;

import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;

/**
 * The device's voice player and recorder, as the host registers it with ServiceManager: plays a
 * file, records into a file, and tells the listeners how it goes.
 */
public interface AudioService extends IService {
    void play(String path, IAudioPlayListener listener, int startPosition);

    void stopPlay();

    void setPlayOptions(boolean useEarphone, boolean isBackPlay);

    int getPlayState();

    void startRecord(String path, IRecordListener listener);

    void stopRecord();

    void cancelRecord();

    double getRecordAmplitude();

    void setMaxRecordDuration(int seconds);
}
