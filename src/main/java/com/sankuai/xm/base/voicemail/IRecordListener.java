package com.sankuai.xm.base.voicemail;

import java.io.File;

/**
 * Hears a voice recording: started into a local path, failed, or finished with its length (ms),
 * size and file.
 */
public interface IRecordListener {
    void onStart(String localPath);

    void onError(String reason);

    void onRecordFinished(long duration, long size, File file);
}
