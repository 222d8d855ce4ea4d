/*
 * Defines seven int codes, numbered 1 to 7 in lifecycle order, that tag Activity lifecycle events.
 * @IntDef with SOURCE retention lets lint flag other ints where this annotation is used, and
 * leaves nothing behind at runtime.
 */
package com.sankuai.saas.foundation.appevent.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 由于需要页面实例进行Activity lifecycle中定义一些常量值来回调给业务进行业务处理，所以需要明确业务使用的是同一个标识，这里定义成一个常量值，用其标识
 */
@IntDef({
    ActivityLifeState.ON_CREATED,
    ActivityLifeState.ON_STARTED,
    ActivityLifeState.ON_RESUMED,
    ActivityLifeState.ON_PAUSED,
    ActivityLifeState.ON_STOPPED,
    ActivityLifeState.ON_SAVE_INSTANCE_STATE,
    ActivityLifeState.ON_DESTROYED
})
@Retention(RetentionPolicy.SOURCE)
public @interface ActivityLifeState {

    int ON_CREATED = 1;

    int ON_STARTED = 2;

    int ON_RESUMED = 3;

    int ON_PAUSED = 4;

    int ON_STOPPED = 5;

    int ON_SAVE_INSTANCE_STATE = 6;

    int ON_DESTROYED = 7;
}
