/*
 * Contract for hot fixing in safe mode, launch-time patching and version checks.
 */
package com.meituan.metrics;

import android.util.Pair;

public interface ILaunchDefender {

    boolean hotFixInSafeModeSync();

    void applyPatchWhenLaunch(); // 用于启动阶段应用补丁

    Pair<Boolean, String> hasNewVersion();
}
