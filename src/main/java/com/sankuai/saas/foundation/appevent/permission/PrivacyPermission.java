/*
 * Holds the privacy app key and the token that goes with each permission when the privacy
 * permission guard is called. PrivacyPermissionChecker maps the two location tokens to their
 * permission names.
 */
package com.sankuai.saas.foundation.appevent.permission;

public interface PrivacyPermission {
    String PRIVACY_APP_KEY = "YOUR_PRIVACY_APP_KEY";

    /**
     * 摄像头
     */
    String PERMISSION_CAMERA_TOKEN = "dj-59a50d5fd888be4a";

    /**
     * 麦克风
     */
    String PERMISSION_RECORD_AUDIO_TOKEN = "dj-ab9e06bf2aa1ce2d";

    /**
     * 读sdcard
     */
    String PERMISSION_STORAGE_READ_TOKEN = "dj-1f23d7d64d26c4e1";

    /**
     * 写sdcard
     */
    String PERMISSION_STORAGE_WRITE_TOKEN = "dj-1f23d7d64d26c4e1";

    /**
     *  单次定位
     */
    String PERMISSION_LOCATION_ONCE_TOKEN = "dj-07bd0c7a1d693336";

    /**
     *  连续定位
     */
    String PERMISSION_LOCATION_CONTINUOUS_TOKEN = "dj-784c9b2b248eec85";

    /**
     * 读取图片权限
     */
    String PERMISSION_PICK_MULTI_PHOTO="dj-0b6c4c0583a86d3b";
}
