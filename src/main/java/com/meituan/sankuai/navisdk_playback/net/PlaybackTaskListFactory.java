/*
 * Builds one shared Retrofit client and IPlaybackTaskList service on first use and exposes static
 * calls for fetching task lists and single tasks. getTaskListApi creates the service from
 * getRetrofit, which sets the base address from server(), Gson conversion, a logging and a report
 * interceptor, and the navigation network injector. The returned Call objects are not run here;
 * callers execute or enqueue them.
 */
package com.meituan.sankuai.navisdk_playback.net;

import com.meituan.sankuai.navisdk.infrastructure.request.ReportInterceptor;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.upload.LogInterceptor;
import com.meituan.sankuai.navisdk.routeplan.dataservice.NvNetworkServiceSingleton;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk_playback.select.data.OnlinePageTask;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;

public class PlaybackTaskListFactory {

    private static final String TAG = "RetrofitFactory";
    /**
     * Built lazily, then reused by every request; volatile so other threads see the finished
     * instances.
     */
    private static volatile Retrofit retrofit;
    private static volatile IPlaybackTaskList taskListApi;

    /**
     * Every list request asks for page 1 with this page size.
     */
    private static final int PAGE_SIZE = 10;
    private static final int COLLECT_FLAG = 1;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (PlaybackTaskListFactory.class) {
                retrofit = new RetrofitProxy.Builder()
                        .baseUrl(server())
                        .addGsonConverterFactory()
                        .addInterceptor(new LogInterceptor("TASK_LIST_LogInterceptor", true))
                        .addInterceptor(new ReportInterceptor())
                        .callFactoryWithInjector(NvNetworkServiceSingleton.getInstance().getNetInjector())
                        .build();
            }
        }
        return retrofit;
    }

    /**
     * Where the playback task server is: the setting navi.playback.server, for a test or a local server.
     */
    static String server() {
        return System.getProperty("navi.playback.server", "https://playback.example/");
    }

    private static IPlaybackTaskList getTaskListApi() {
        if (taskListApi == null) {
            synchronized (IPlaybackTaskList.class) {
                // The second check inside the lock keeps two threads from both creating the
                // service.
                if (taskListApi == null) {
                    taskListApi = getRetrofit().create(IPlaybackTaskList.class);
                }
            }
        }
        return taskListApi;
    }

    public static Call<PlayBackBaseResponse<OnlinePageTask>> getCollectedTaskList(String uuid) {
        return getTaskListApi().getDeviceTaskList(uuid, COLLECT_FLAG, 1, PAGE_SIZE);
    }

    public static Call<PlayBackBaseResponse<OnlinePageTask>> getUncollectedTaskList(String uuid) {
        // Same request as the collected list, but with isCollect 0.
        return getTaskListApi().getDeviceTaskList(uuid, 0, 1, PAGE_SIZE);
    }

    public static Call<PlayBackBaseResponse<TaskPlayback>> getTaskData2(String taskId) {
        return getTaskListApi().getTaskData(taskId);
    }
}
