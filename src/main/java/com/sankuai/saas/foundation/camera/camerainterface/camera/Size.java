package com.sankuai.saas.foundation.camera.camerainterface.camera;

public class Size {
}
