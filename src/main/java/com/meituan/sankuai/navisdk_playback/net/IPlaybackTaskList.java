/*
 * Retrofit service for the playback task server: one call fetches a single task's playback by id,
 * the other pages through a device's task list.
 */
package com.meituan.sankuai.navisdk_playback.net;

import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk_playback.select.data.OnlinePageTask;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

public interface IPlaybackTaskList {

    @GET("api/navi/taskV2")
    Call<PlayBackBaseResponse<TaskPlayback>> getTaskData(@Query("task_id") String taskId);

    /**
     * isCollect picks collected or uncollected tasks; PlaybackTaskListFactory passes 1 or 0 and
     * always asks for page 1.
     */
    @GET("api/navi/tasklistV2")
    Call<PlayBackBaseResponse<OnlinePageTask>> getDeviceTaskList(
            @Query("uuid") String uuid,
            @Query("isCollect") int isCollect,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize
    );

}
