/*
 * Constrains annotated ints to the four stage constants, numbered 0 for DEV up to 3 for ONLINE;
 * the annotation is source-only, so nothing is checked at runtime.
 */
package com.sankuai.saas.foundation.common.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef(value = {
        Stage.DEV,
        Stage.TEST,
        Stage.STAGING,
        Stage.ONLINE
})
/**
 * 阶段的定义
 *
 * 定义四个阶段DEV：开发阶段；TEST：测试；STAGING：灰度；ONLINE：正式环境
 */
public @interface Stage {
    int DEV = 0;
    int TEST = 1;
    int STAGING = 2;
    int ONLINE = 3;
}
