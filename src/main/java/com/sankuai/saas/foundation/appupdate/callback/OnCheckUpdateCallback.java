package com.sankuai.saas.foundation.appupdate.callback;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;

/**
 * 查询更新的回调
 */
public interface OnCheckUpdateCallback {

    /**
     * 查询更新结果的回调，即使该结果异常也会有回调。
     * @param  updateInfo 更新的信息。
     */
    void onCheckUpdate(@NonNull UpdateInfo updateInfo);
}
