/*
 * Source-retained int constants for how a page was entered (launcher, outside scheme, internal
 * jump), plus the key that carries the value.
 */
package com.sankuai.saas.foundation.boot.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 1.Launcher
 * 2.外部scheme跳进页面
 * 3.内部跳转
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LaunchSource {
    String KEY_LAUNCH_SOURCE = "key_launchSource";

    int LAUNCHER = 1;
    int OUTSIDE = 2;
    int INTERNAL = 3;
}
