/*
 * Init task that, when executed with the Application, asks AudioFileManager to compare the
 * configured audio files with the local copies and download any that are missing or stale.
 */
package com.sankuai.saas.foundation.audio.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.foundation.audio.internal.AudioFileManager;

public class AudioFileCheckTask extends AuroraAsyncTask {

    public AudioFileCheckTask(String id) {
        super(id);
    }

    public AudioFileCheckTask(String id, int priority) {
        super(id, priority);
    }

    @Override
    public void execute(Application application) {
        AudioFileManager.getInstance().checkFileUpdate();
    }
}
