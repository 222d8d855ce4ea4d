/*
 * Lifecycle contract shared by agents and the parent that drives them, together with the status
 * codes they exchange.
 */
package com.meituan.sankuai.navisdk.shild.lifecycle;

import android.content.Intent;
import android.os.Bundle;

public interface IAgentLifeCycle {
    int UNKNOWN = 0; // 未知状态
    /**
     * INITIALIZED through DESTROYED must stay consecutive and in lifecycle order, because
     * LifeCycleState steps from one to the next by adding 1.
     */
    int INITIALIZED = 11; //初始化状态
    int CREATED = 12; //创建
    int STARTED = 13;   //开始
    int RESUMED = 14; //展示
    int PAUSED = 15; //暂停
    int STOPPED = 16; //停止
    int DESTROYED = 17; // 销毁
    /**
     * These three codes sit above DESTROYED (17), so they fall outside isLifeCycleRange and are
     * delivered as single events instead of being stepped through.
     */
    int RESTART = 101; //重新开始
    int LOW_MEMORY = 102; // 内存不足
    int SAVE_INSTANCE_STATE = 103; // 保存实例状态


    int getLifeStatus();

    void onRestart();

    void onActivityResult(int requestCode, int responseCode, Intent data);

    void onCreate(Bundle bundle);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void setLifeStatus(final int destLifeCycle);
}
