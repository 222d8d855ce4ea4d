/*
 * Sink the host can supply, which StatUtil prefers over the Statistics channel; it receives only
 * page, element and cid identifiers, never the parameter maps.
 */
package com.meituan.epassport.base.track;

import androidx.annotation.NonNull;

/**
 * 使用方可以实现该接口来自定义数据统计逻辑
 */
public interface TrackAdapter {
    void onPageEnd(@NonNull final String pageKey, @NonNull final String cid);

    void onView(@NonNull final String pid, @NonNull final String bid, @NonNull final String cid);

    void onPageStart(@NonNull final String pageKey, @NonNull final String cid);

    void onClick(@NonNull final String pid, @NonNull final String bid, @NonNull final String cid);
}
