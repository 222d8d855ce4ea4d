/*
 * Contract for the launch-defence stage, which Env.stageInstance builds as a Stage.
 * JavaCrashCatcher reads its getPreferences store to check the launch stat before recording a
 * crash. reportStartup and reportEvent take a category plus tag maps for reporting.
 */
package com.meituan.metrics;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public interface IStage {
    void setDefendStage(int stage);
    boolean isDefendEnabled();
    void recoverState();
    void startDefend();
    void stopDefend();

    boolean isSafeMode();
    void clearState();
    void checkCorruption();
    SharedPreferences getPreferences();

    void setAppVersion(String version);

    int getLaunchStat();
    void onLaunchFinished();
    void setExceptionCount(int count);
    void setSafeModeCount(int count);

    void cleanFiles();

    void markCleanDone();

    void setLaunchStat(int stat);
    void reportStartup(String category, int defendStage, Map<String, String> map, CountDownLatch latch);
    void reportEvent(String category, String action, double value, Map<String, String> customTags);
}
