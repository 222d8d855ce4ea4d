/*
 * Source-only annotation grouping the string keys for app launch steps, from application creation
 * through the splash lifecycle and window focus to bundle init finishing.
 */
package com.sankuai.saas.foundation.log.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LaunchStep {

    String APPLICATION_CREATED = "app_created";
    String SPLASH_CREATED = "splash_created";
    String SPLASH_STARTED = "splash_started";
    String SPLASH_RESUMED = "splash_resumed";
    String SPLASH_FOCUSED = "window_focused";
    String BUNDLE_INIT_FINISH = "bundle_init_finish";
}
