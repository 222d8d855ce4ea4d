/*
 * Single-method callback that is handed a TaskPlayback through onTaskLoaded.
 */
package com.meituan.sankuai.navisdk_playback;

import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;

public interface ITaskLoadListener {
    void onTaskLoaded(TaskPlayback task);
}
