/*
 * Limits annotated strings to the declared channel names, here only DEBUG; the check exists only
 * in source.
 */
package com.sankuai.saas.foundation.common.enumeration;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({NotificationChannelType.DEBUG})
public @interface NotificationChannelType {
    String DEBUG = "Debug";
}
