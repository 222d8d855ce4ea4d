/*
 * Source-retained int codes for preview results: 0 for success, 1000s for device or camera
 * support, 2000s for permissions and 3000 for system errors.
 */
package com.sankuai.saas.foundation.media.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 预览定义
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PreviewCode {
    int SUCCESS = 0;
    int UNSUPPORTED_DEVICE = 1000;
    int UNSUPPORTED_BACK_CAMERA = 1001;
    int UNSUPPORTED_FRONT_CAMERA = 1002;
    int NO_CAMERA_PERMISSION = 2001;
    int NO_STORAGE_PERMISSION = 2002;
    int SYSTEM_EXCEPTION = 3000;

}
