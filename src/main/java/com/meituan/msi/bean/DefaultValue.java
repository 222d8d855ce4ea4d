/*
 * Holds the three timeout key names and an annotation that limits annotated string values to
 * exactly those keys.
 */
package com.meituan.msi.bean;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DefaultValue {
    @StringDef({REQUEST_TIME_OUT, UPLOAD_TIME_OUT, DOWNLOAD_TIME_OUT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
    }

    public static final String REQUEST_TIME_OUT = "requestTimeOut";
    public static final String UPLOAD_TIME_OUT = "uploadTimeOut";
    public static final String DOWNLOAD_TIME_OUT = "downloadTimeOut";
}
