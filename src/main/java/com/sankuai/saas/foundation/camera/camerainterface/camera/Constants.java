package com.sankuai.saas.foundation.camera.camerainterface.camera;

/** Camera facings and flash modes shared by the camera views and the camera device. */
public interface Constants {

    int FACING_BACK = 0;
    int FACING_FRONT = 1;

    int FLASH_OFF = 0;
    int FLASH_ON = 1;
    int FLASH_TORCH = 2;
    int FLASH_AUTO = 3;
    int FLASH_RED_EYE = 4;
}
