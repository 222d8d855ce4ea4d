package com.sankuai.saas.foundation.camera.camerainterface.cameraDevice;

public class EmpowerCameraManager {
}
