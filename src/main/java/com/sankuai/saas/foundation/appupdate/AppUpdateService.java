package com.sankuai.saas.foundation.appupdate;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.appupdate.callback.OnCheckUpdateCallback;

/**
 * APP 升级模块
 */
public interface AppUpdateService {

    /**
     * 初始化任务的名称
     */
    String INIT_TASK_NAME = "APP_UPDATE_INIT_TASK";

    /**
     * 删除安装包任务的名称
     */
    String DELETE_APK_TASK_NAME = "APP_UPDATE_DELETE_APK_TASK";

    /**
     * 查询版本更新
     * @param callback
     */
    void checkUpdate(@Nullable OnCheckUpdateCallback callback);

    /**
     * 是否有更新
     * @return true 代表检查完有更新；false 则代表没有更新或者还未检查
     */
    boolean hasUpdate();

    /**
     * 如果有更新，则弹出弹框；否则什么都不做
     * @param activity 操作界面的容器
     * @return true 代表弹出弹框；false 代表未弹出弹框
     */
    boolean showUpdatePrompt(@NonNull Activity activity);

    /**
     * 查询版本更新
     * @param userId 用户 id
     * @param cityId 城市 id，不需要时传 -1
     * @param useDiffUpgrade 是否使用差分升级
     * @param callback
     */
    void checkUpdate(long userId, long cityId, boolean useDiffUpgrade, @Nullable OnCheckUpdateCallback callback);
}
