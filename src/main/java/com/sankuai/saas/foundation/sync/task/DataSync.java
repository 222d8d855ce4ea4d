/*
 * Runtime-visible annotation, inherited by subclasses, that tags a sync task class with a bit-flag
 * value of sync moments (combined from DataSyncFlag constants) and a required task name.
 */
package com.sankuai.saas.foundation.sync.task;

import androidx.annotation.NonNull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSync {

    /**
     * 同步数据时机，参考 @DataSyncFlag 枚举
     *
     * @return int类型的标识符
     */
    int flag();

    /**
     * 同步任务标识符
     *
     * @return String类型的标识符
     */
    @NonNull
    String name();
}
