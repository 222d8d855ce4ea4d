/*
 * Source-only annotation grouping integer codes for preview and capture failures.
 */
package com.sankuai.saas.foundation.media.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CameraErrorType {

    int PREVIEW = -1;
    int CAPTURE = -2;
}
