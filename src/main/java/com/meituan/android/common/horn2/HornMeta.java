/*
 * Holds the per-key state HornManager needs: the current controller, the one-time sampling
 * decision, the last fetch time and the poll max-age in minutes. Controller, time and max-age are
 * guarded by the meta's own monitor, which HornManager also locks when it checks throttling. Each
 * minute tick calls getExpiredController to decide whether the key is polled.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 保存了配置实体的过期信息
 */
class HornMeta {

    public final String key;

    @GuardedBy("this")
    private HornConfigController controller;

    /**
     * 由{@link HornManager}采样时以双重检查写入
     */
    public volatile Boolean sampled;

    @GuardedBy("this")
    public long lastFetchTime;

    @GuardedBy("this")
    private long maxAgeMinutes;

    HornMeta(String key) {
        this.key = key;
    }

    /**
     * 若此记录已过期，返回对应控制器
     */
    @Nullable
    public synchronized HornConfigController getExpiredController(long current) {
        // A key with no controller, or whose controller is still registering, is never reported as
        // expired.
        if (controller == null || controller.isRegistering()) {
            return null;
        }
        // A key expires when it is server-confirmed, when it is marked with fetch time 1, or when
        // maxAgeMinutes is positive and has elapsed. For example, 10 minutes means a gap over
        // 600000 ms. A max-age of 0 never expires by time.
        if (controller.isServerConfirmed() ||
                // 已被标记的记录，下次轮询立即拉取
                lastFetchTime == 1L ||
                (maxAgeMinutes > 0 &&
                        (current - lastFetchTime) > maxAgeMinutes * 60L * 1000L)) {
            return controller;
        }
        return null;
    }

    public synchronized void markSkipped() {
        lastFetchTime = 1L;
    }

    public synchronized void setMaxAge(long max) {
        maxAgeMinutes = max;
    }

    public synchronized void setController(@NonNull HornConfigController controller) {
        // The previous controller resolves the conflict with its replacement before it is swapped
        // out. The new controller is then marked attached.
        if (this.controller != null) {
            this.controller.resolveConflict(controller);
        }
        this.controller = controller;
        this.controller.markAttached();
    }

    @Nullable
    public synchronized HornConfigController getController() {
        return controller;
    }
}
